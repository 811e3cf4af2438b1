// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner. A load reports loaded, impression and its paid event, or the failure; a click on a
 * loaded banner reports clicked, opened, then closed.
 */
public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (responseInfo == null || responseInfo.getLoadedAdapterResponseInfo() == null) return;
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public AdListener getAdListener() { return adListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        StandInAdUnits.load(adUnitId, request, (unit, info) -> {
            responseInfo = info;
            return unit;
        }, new AdLoadCallback<StandInAdUnits.Unit>() {
            @Override
            public void onAdLoaded(StandInAdUnits.Unit unit) {
                // The SDK reports an impression once the banner is seen; here it follows loaded at
                // once.
                adListener.onAdLoaded();
                adListener.onAdImpression();
                if (onPaidEventListener != null && unit.paidValue != null) onPaidEventListener.onPaidEvent(unit.paidValue);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                responseInfo = loadAdError.getResponseInfo();
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    public void pause() { paused = true; }
    public void resume() { paused = false; }

    /** Stand-in only: whether the app's pause reached the banner. */
    public boolean isPaused() { return paused; }
}
