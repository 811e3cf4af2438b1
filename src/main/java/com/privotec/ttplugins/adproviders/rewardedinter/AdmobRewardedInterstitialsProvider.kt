/*
 * Wraps the Google Mobile Ads rewarded interstitial format behind the plugin's provider interface.
 * loadAd requests an ad on the UI thread. On success the callback stores the ad, reports adapter
 * responses and the mediation network to the ad provider, attaches paid-event and full-screen
 * callbacks, and then notifies the listener. show hands the stored ad to the SDK and forwards
 * earned rewards. Dismissal or a show failure clears the stored ad, so a new load is needed before
 * the next show. Set the listener before loading, because events raised while it is null are
 * dropped.
 */
package com.privotec.ttplugins.adproviders.rewardedinter

import android.app.Activity
import android.util.Log
import android.util.Pair
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider
import org.json.JSONObject

class AdmobRewardedInterstitialsProvider (
    serviceMap: TTPServiceManager.ServiceMap,
    adProvider: TTPAdProviderInternal
) : TTPRewardedInterstitialsProvider {

    private val mAdType = TTPAdType.REWARDED_INTERSTITIAL
    private val mAdProvider = adProvider
    /**
     * Non-null only between a successful load and a dismissal, a show failure or a later failed
     * load; loaded() reports exactly this.
     */
    private var mRewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Written by every load outcome and kept after dismissal, so close events still carry the last
     * network. It is null only before the first load result, and getAdNetwork substitutes
     * "admob-unknown" for that case.
     */
    private var mAdNetwork: String? = null
    private val mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
    private var mRewardedInterstitialsListener: TTPRewardedInterstitialsListener? = null
    /**
     * Read once at construction; every later load and show uses this same activity.
     */
    private var mActivity: Activity = serviceMap.getService(TTPAppInfo::class.java).activity


    companion object {
        private const val TAG = "AdmobRewardedInterstitialsProvider"
    }

    /**
     * One instance is shared by every loaded ad and attached in onAdLoaded. Clearing the stored ad
     * here is what makes loaded() turn false after an ad is used.
     */
    var fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            mRewardedInterstitialAd = null
            mRewardedInterstitialsListener?.onAdFailedToShow(error.message)
        }

        override fun onAdShowedFullScreenContent() {
            mRewardedInterstitialsListener?.onAdShown(mAdNetwork)
        }

        override fun onAdDismissedFullScreenContent() {
            mRewardedInterstitialAd = null
            mRewardedInterstitialsListener?.onAdClosed(mAdNetwork)
        }

        override fun onAdImpression() {
            mRewardedInterstitialsListener?.onAdImpression(mAdNetwork)
        }

        override fun onAdClicked() {
            mRewardedInterstitialsListener?.onAdClicked(mAdNetwork)
        }
    }

    override fun loadAd(key: String) {
        Log.d(TAG, "loadAd:key=$key")
        // loadAd returns at once; the result arrives only through the callback object below, on
        // either its failure or its success path.
        mActivity.runOnUiThread {
            RewardedInterstitialAd.load(
                mActivity,
                key,
                mAdProvider.createAdRequestWithExtras(),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(TAG, "onAdFailedToLoad:$loadAdError")
                        // Resetting the name keeps a failed load from reporting the network of an
                        // earlier successful one.
                        mAdNetwork = "admob-unknown"
                        mRewardedInterstitialAd = null
                        // With response info, each adapter's class name and latency is sent, even
                        // if that list is empty. Without it, null is sent, which keeps "no info"
                        // apart from "no adapters".
                        loadAdError.responseInfo?.let {
                            val loadedAdapters: MutableList<Pair<String, Long>> = mutableListOf()
                            it.adapterResponses?.forEach { info ->
                                loadedAdapters.add(Pair(info.adapterClassName, info.latencyMillis))
                            }
                            mAdProvider.sendAdLoadedInfo(mAdType, loadedAdapters)
                        } ?: run {
                            Log.d(TAG, "onAdFailedToLoad: empty response info")
                            mAdProvider.sendAdLoadedInfo(mAdType, null)
                        }
                        mAdProvider.sendAdReadyEvent(false, getAdNetwork(), mAdType, loadAdError.responseInfo)
                        mRewardedInterstitialsListener?.onAdFailedToLoad(loadAdError.message, mAdNetwork)
                    }

                    override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mRewardedInterstitialAd = rewardedInterstitialAd
                        val loadedAdapters: MutableList<Pair<String, Long>> = mutableListOf()
                        rewardedInterstitialAd.responseInfo.adapterResponses.forEach {
                            loadedAdapters.add(Pair(it.adapterClassName, it.latencyMillis))
                        }
                        mAdProvider.sendAdLoadedInfo(mAdType, loadedAdapters)
                        // Set after the adapter list is sent but before the ready event, because
                        // getAdNetwork reads this field for that event and for the listener call
                        // below.
                        mAdNetwork = TTPUtils.convertAdMobMedName(rewardedInterstitialAd.responseInfo.mediationAdapterClassName)
                        mAdProvider.sendAdReadyEvent(true, getAdNetwork(), mAdType, rewardedInterstitialAd.responseInfo)
                        mImpressionHandler.setResponseInfo(rewardedInterstitialAd.responseInfo)
                        // On each paid event, ILRD data is built from the reported value and
                        // passed both to the impression handler and, in Unity parameter form, to
                        // the listener. mAdNetwork is read when the event fires, not when the ad
                        // loads.
                        mRewardedInterstitialAd?.setOnPaidEventListener { adValue ->
                            Log.d(TAG, "OnPaidEventListenerOnPaidEventListener::adValue=${adValue.valueMicros}")
                            val ilrdData = mAdProvider.createILRDData(adValue = adValue)
                            mImpressionHandler.handleImpression(false, ilrdData, mAdNetwork)
                            mRewardedInterstitialsListener?.onILRD(mImpressionHandler.createILRDParametersForUnity(ttpilrdData = ilrdData, adNetwork = mAdNetwork))
                        }
                        mRewardedInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
                        mRewardedInterstitialsListener?.onAdLoaded(mAdNetwork)
                    }
                }
            )
        }
    }

    override fun show(location: String) {
        // The location is stored on the impression handler even when no ad is loaded.
        mImpressionHandler.setLocation(location)
        // If no ad is stored, the safe call skips show entirely, so no listener callback fires.
        // The reward callback forwards the SDK's amount and type with the current network.
        mRewardedInterstitialAd?.show(mActivity) {
            mRewardedInterstitialsListener?.onUserEarnedReward(it.amount, it.type, mAdNetwork)
        }
    }

    override fun setListener(rewardedInterstitialsListener: TTPRewardedInterstitialsListener) {
        mRewardedInterstitialsListener = rewardedInterstitialsListener
    }

    /**
     * True from a successful load until the ad is dismissed or fails to show, or a later load fails.
     */
    override fun loaded(): Boolean {
        return null != mRewardedInterstitialAd
    }

    override fun getAdNetwork(): String {
        // Example: before any load callback, or after a failed load, this returns "admob-unknown".
        return mAdNetwork ?: "admob-unknown"
    }

    override fun getAdShowEventParameters(): JSONObject {
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject {
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }
}
