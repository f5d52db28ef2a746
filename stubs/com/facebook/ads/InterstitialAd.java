/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. It never serves an
 * ad, so every screen goes on as it does without one.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Loads nothing: the listener never hears of a loaded ad. */
    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void show() {
    }
}
