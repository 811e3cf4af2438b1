// Stand-in for the IronSource SDK, the mediated network linked beside AdMob: no reachable registry
// serves it, and an ad service is not rebuilt. It keeps what it was told.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static boolean resumed;
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();

    /**
     * Only sets a flag; the real SDK tracks the activity.
     */
    public static void onResume(Activity activity) { resumed = true; }
    public static void onPause(Activity activity) { resumed = false; }
    public static void setConsent(boolean gotConsent) { consent = gotConsent; }
    public static void setMetaData(String key, String value) { metaData.put(key, value); }

    public static boolean isResumed() { return resumed; }
    /** Null until consent was set. */
    public static Boolean getConsent() { return consent; }
    public static String getMetaData(String key) { return metaData.get(key); }
}
