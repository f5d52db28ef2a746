/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. It never serves an ad, so
 * every screen goes on as it does without one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that stays empty. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
