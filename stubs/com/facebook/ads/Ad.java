/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. It never serves an
 * ad, so every screen goes on as it does without one.
 */
package com.facebook.ads;

public interface Ad {
}
