// Stand-in for the Google Mobile Ads SDK's interstitial ad, which is not served here. An ad
// service is not rebuilt: no ad ever loads, so isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * There is no check for a unit ID, whereas the SDK throws IllegalStateException without one.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** The listener is never called, as no ad is ever shown or closed. */
    public void setAdListener(AdListener adListener) {
    }
}
