/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. It never serves an ad, so
 * every screen goes on as it does without one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
