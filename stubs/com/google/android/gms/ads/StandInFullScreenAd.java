// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in only: what the full-screen formats share. A shown ad reports showed, impression, its
 * paid event, its reward where it has one, then dismissed. Shown while the activity is not in the
 * foreground, it fails to show instead.
 */
public abstract class StandInFullScreenAd {
    private final StandInAdUnits.Unit unit;
    private final ResponseInfo responseInfo;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;

    protected StandInFullScreenAd(StandInAdUnits.Unit unit, ResponseInfo responseInfo) {
        this.unit = unit;
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    /**
     * Unlike the SDK, the whole sequence runs inside show, and nothing waits for the user to close
     * the ad.
     */
    protected void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (!activity.isResumed()) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground"));
            return;
        }
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (callback != null) callback.onAdImpression();
        if (onPaidEventListener != null && unit.paidValue != null) onPaidEventListener.onPaidEvent(unit.paidValue);
        if (rewardListener != null && unit.reward != null) rewardListener.onUserEarnedReward(unit.reward);
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
