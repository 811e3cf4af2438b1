// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in only: the ad units that fill, set up by the caller (the example, a test). What a load
 * answers follows from its ad unit id and this setup alone, on the main thread.
 */
public final class StandInAdUnits {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final Map<String, Unit> units = new LinkedHashMap<>();
    private static AdRequest lastRequest;

    /** How a set-up unit fills: its adapter and source, what a shown ad pays, its reward if any. */
    public static final class Unit {
        final String adapterClassName;
        final String adSourceName;
        final String adSourceInstanceId;
        final AdValue paidValue;
        final RewardItem reward;

        Unit(String adapterClassName, String adSourceName, String adSourceInstanceId, AdValue paidValue, RewardItem reward) {
            this.adapterClassName = adapterClassName;
            this.adSourceName = adSourceName;
            this.adSourceInstanceId = adSourceInstanceId;
            this.paidValue = paidValue;
            this.reward = reward;
        }
    }

    public interface AdFactory<AdT> {
        AdT create(Unit unit, ResponseInfo responseInfo);
    }

    public static void fill(String adUnitId, String adapterClassName, String adSourceName, AdValue paidValue, RewardItem reward) {
        String instanceId = String.valueOf(units.size() + 1);
        units.put(adUnitId, new Unit(adapterClassName, adSourceName, instanceId, paidValue, reward));
    }

    public static void fill(String adUnitId, String adapterClassName, String adSourceName, AdValue paidValue) {
        fill(adUnitId, adapterClassName, adSourceName, paidValue, null);
    }

    public static void clear() {
        units.clear();
        lastRequest = null;
    }

    /** The request of the most recent load. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    static Iterable<String> adapterClassNames() {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Unit unit : units.values()) names.add(unit.adapterClassName);
        return names;
    }

    /**
     * Unlike the SDK, no network is used: the answer depends only on the id format and the setup,
     * and arrives once the main looper runs.
     */
    public static <AdT> void load(String adUnitId, AdRequest request, AdFactory<AdT> factory, AdLoadCallback<AdT> callback) {
        lastRequest = request;
        long started = System.nanoTime();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID", null));
                return;
            }
            Unit unit = units.get(adUnitId);
            if (unit == null) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill",
                        new ResponseInfo(Collections.<AdapterResponseInfo>emptyList(), null)));
                return;
            }
            long latency = (System.nanoTime() - started) / 1_000_000L;
            AdapterResponseInfo adapter = new AdapterResponseInfo(unit.adapterClassName, latency,
                    unit.adSourceName, unit.adSourceInstanceId);
            callback.onAdLoaded(factory.create(unit, new ResponseInfo(Collections.singletonList(adapter), adapter)));
        });
    }
}
