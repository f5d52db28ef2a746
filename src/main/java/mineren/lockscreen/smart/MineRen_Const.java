package mineren.lockscreen.smart;

/**
 * App-wide ad settings. The ad SDKs are stand-ins here (stubs/) that never serve an ad, so every
 * screen goes on as it does without one.
 */
public class MineRen_Const {
    public static boolean isActive_adMob = true;
    public static final String FB_INTRESTITIAL_AD_PUB_ID = "interstitial-placement-placeholder";
}
