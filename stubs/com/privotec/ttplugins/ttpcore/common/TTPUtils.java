// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class TTPUtils {
    private static final String MEDIATION_PACKAGE = "com.google.ads.mediation.";

    public static String parseServiceVersion(String version) {
        return version == null ? "" : version.trim();
    }

    /** One "adLoadedInfo" event listing each adapter tried with its latency in milliseconds. */
    public static void sendAdLoadedInfo(String adType, List<Pair<String, Long>> adapters, Analytics analytics) {
        if (analytics == null) return;
        JSONArray list = new JSONArray();
        try {
            for (Pair<String, Long> adapter : adapters) {
                list.put(new JSONObject().put("adapter", adapter.first).put("latency", adapter.second));
            }
            analytics.logEvent(4L, "adLoadedInfo", new JSONObject().put("adType", adType).put("adapters", list), false);
        } catch (JSONException ignored) {
        }
    }

    /** The "adLoadedInfo" event of a load that tried no adapter: it has no adapter list. */
    public static void sendEmptyAdLoadedInfo(String adType, Analytics analytics) {
        if (analytics == null) return;
        try {
            analytics.logEvent(4L, "adLoadedInfo", new JSONObject().put("adType", adType), false);
        } catch (JSONException ignored) {
        }
    }

    public static String convertAdMobMedName(String adapterClassName) {
        return convertAdMobMedName(adapterClassName, null);
    }

    /**
     * "admob-" and the network the adapter's package names (com.google.ads.mediation.NETWORK...),
     * else the ad source name in lower case without spaces; null when neither tells.
     */
    public static String convertAdMobMedName(String adapterClassName, String adSourceName) {
        if (adapterClassName != null && adapterClassName.startsWith(MEDIATION_PACKAGE)) {
            String rest = adapterClassName.substring(MEDIATION_PACKAGE.length());
            int dot = rest.indexOf('.');
            if (dot > 0) return "admob-" + rest.substring(0, dot);
        }
        if (adSourceName != null && !adSourceName.trim().isEmpty()) {
            return "admob-" + adSourceName.replace(" ", "").toLowerCase(Locale.ROOT);
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
