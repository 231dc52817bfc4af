/*
 * Stand-in for the ad service's Android SDK (com.facebook.ads): an ad service is not rebuilt here.
 * No ad ever loads; only the members that the app calls exist.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner slot: an empty view that never shows an ad. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** With no ad to show, the slot takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
