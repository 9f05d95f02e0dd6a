// Stand-in for the Google Mobile Ads SDK's banner view, which is not served here. An ad service is
// not rebuilt: this view inflates from layouts and never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The adSize and adUnitId layout attributes go unread here, while the SDK view reads them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever fetched, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
