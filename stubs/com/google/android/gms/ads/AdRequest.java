/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. It never serves an ad, so
 * every screen goes on as it does without one.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
