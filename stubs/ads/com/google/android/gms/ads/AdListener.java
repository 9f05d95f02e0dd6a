// Stand-in for the Google Mobile Ads SDK's ad listener, which is not served here. The stand-in
// ads never load, so no callback is ever made.
package com.google.android.gms.ads;

/**
 * Has only onAdClosed; the SDK's listener also has load, open and click callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
