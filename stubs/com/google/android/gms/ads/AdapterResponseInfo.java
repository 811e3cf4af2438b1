// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

/** One mediation adapter's part in a load. */
public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final long latencyMillis;
    private final String adSourceName;
    private final String adSourceInstanceId;

    AdapterResponseInfo(String adapterClassName, long latencyMillis, String adSourceName, String adSourceInstanceId) {
        this.adapterClassName = adapterClassName;
        this.latencyMillis = latencyMillis;
        this.adSourceName = adSourceName;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdapterClassName() { return adapterClassName; }
    public long getLatencyMillis() { return latencyMillis; }
    public String getAdSourceName() { return adSourceName; }
    public String getAdSourceInstanceId() { return adSourceInstanceId; }
}
