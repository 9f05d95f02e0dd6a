// Stand-in for the Google Mobile Ads SDK's ad request, which is not served here: it carries
// nothing, as no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Takes no options, unlike the SDK builder, which accepts keywords and extras.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
