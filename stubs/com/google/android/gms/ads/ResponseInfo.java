// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.List;

/** What a load tried, and the adapter that filled it (null when none did). */
public final class ResponseInfo {
    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    /**
     * Always empty here; the SDK fills it from the ad response.
     */
    private final Bundle responseExtras = new Bundle();

    ResponseInfo(List<AdapterResponseInfo> adapterResponses, AdapterResponseInfo loadedAdapterResponseInfo) {
        this.adapterResponses = adapterResponses;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public List<AdapterResponseInfo> getAdapterResponses() { return adapterResponses; }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }
    public Bundle getResponseExtras() { return responseExtras; }

    public String getMediationAdapterClassName() {
        return loadedAdapterResponseInfo == null ? null : loadedAdapterResponseInfo.getAdapterClassName();
    }
}
