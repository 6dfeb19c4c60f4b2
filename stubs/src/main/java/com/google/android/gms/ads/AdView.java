// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView (not served here):
// an XML-inflatable empty FrameLayout that accepts the calls the app makes and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ID is dropped and loadAd checks nothing, unlike the real AdView, whose loadAd throws
     * when ID or size is unset.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Shows no ad and reaches no network. */
    public void loadAd(AdRequest request) {
    }
}
