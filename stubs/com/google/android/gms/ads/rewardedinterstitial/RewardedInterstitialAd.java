// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdUnits;
import com.google.android.gms.ads.StandInFullScreenAd;

public final class RewardedInterstitialAd extends StandInFullScreenAd {
    private RewardedInterstitialAd(StandInAdUnits.Unit unit, ResponseInfo responseInfo) {
        super(unit, responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        StandInAdUnits.load(adUnitId, request, RewardedInterstitialAd::new, callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showAd(activity, rewardListener);
    }
}
