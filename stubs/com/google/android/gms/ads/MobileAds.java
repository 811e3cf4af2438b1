// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /** Completes on the main thread, with a ready status for each adapter of the set-up ad units. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long started = System.nanoTime();
        new Handler(Looper.getMainLooper()).post(() -> {
            int latency = (int) ((System.nanoTime() - started) / 1_000_000L);
            Map<String, AdapterStatus> statuses = new LinkedHashMap<>();
            statuses.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "Ready", latency));
            for (String adapter : StandInAdUnits.adapterClassNames()) {
                statuses.put(adapter, new AdapterStatus(AdapterStatus.State.READY, "Ready", latency));
            }
            listener.onInitializationComplete(() -> statuses);
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
