/*
 * Wraps Google Mobile Ads rewarded ads behind TTPRewardedAdsProvider. loadAd requests an ad on the
 * activity's UI thread and stores the loaded RewardedAd. It records the mediated network name,
 * reports load and ready events to the ad provider, and attaches a paid-event listener and the
 * shared full-screen callback. show presents the stored ad and forwards earned rewards. The
 * full-screen callback clears the stored ad on dismiss or show failure, so loaded() turns false
 * until another loadAd succeeds. Events reach the listener only if setListener was called before
 * they fire.
 */
package com.privotec.ttplugins.adproviders.rvs

import android.app.Activity
import android.util.Log
import android.util.Pair
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsProvider
import org.json.JSONObject

class AdmobRewardedAdsProvider(serviceMap: TTPServiceManager.ServiceMap, adProvider: TTPAdProviderInternal) :
        TTPRewardedAdsProvider {
    private val mAdType = TTPAdType.REWARDED_ADS
    private val mImpressionHandler: TTPImpressionHandler
    /**
     * Built once in init and assigned to each ad as it loads, so replacing it only affects ads
     * loaded afterwards.
     */
    var fullScreenContentCallback: FullScreenContentCallback
    /**
     * Null until the first load result arrives; getAdNetwork falls back to "admob-unknown" for
     * that case.
     */
    private var mAdNetwork: String? = null
    private var mRewardedAdsListener: TTPRewardedAdsListener? = null
    private val mActivity: Activity
    /**
     * Non-null exactly when an ad is ready to show; loaded() reads only this field.
     */
    private var mRewardedVideoAd: RewardedAd? = null
    private val mAdProvider: TTPAdProviderInternal
    override fun loadAd(key: String) {
        Log.d(TAG, "loadAd:key=$key")

        // Captured because inside the run block below `this` is the RewardedAd, and the provider's
        // own callback must still be reachable there.
        val provider = this
        // The request and load run on the activity's UI thread, so the callbacks below update the
        // fields from that thread.
        mActivity.runOnUiThread {

            //build the request
            val adRequest = mAdProvider.createAdRequestWithExtras()
            RewardedAd.load(
                mActivity, key, adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(TAG, "onAdFailedToLoad:$loadAdError")
                        // A failure also drops any ad kept from an earlier load, so loaded()
                        // becomes false even if a previous ad was still ready.
                        mAdNetwork = "admob-unknown"
                        mRewardedVideoAd = null

                        //notify load result
                        if (loadAdError.responseInfo != null) {
                            val responseInfo = loadAdError.responseInfo
                            // One pair per mediation adapter in the response, holding its class
                            // name and latency in milliseconds; for example, two adapters tried
                            // gives two pairs.
                            val mapList = java.util.ArrayList<Pair<String, Long>>()
                            val adapterResponses = responseInfo?.adapterResponses
                            adapterResponses?.forEach {
                                mapList.add(Pair(it.adapterClassName, it.latencyMillis))
                            }
                            mAdProvider.sendAdLoadedInfo(mAdType, mapList)
                        } else {
                            Log.d(TAG, "onAdFailedToLoad: empty response info")
                            // With no response info there is no adapter list to report, so null is
                            // sent instead of an empty list.
                            mAdProvider.sendAdLoadedInfo(mAdType, null)
                        }
                        // adNetwork here is getAdNetwork(), which after the assignment above is
                        // always "admob-unknown".
                        mAdProvider.sendAdReadyEvent(false, adNetwork, mAdType, loadAdError.responseInfo)
                        mRewardedAdsListener?.onAdFailedToLoad(loadAdError.message, mAdNetwork)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mRewardedVideoAd = rewardedAd

                        //notify load result
                        val mapList = java.util.ArrayList<Pair<String, Long>>()
                        rewardedAd.responseInfo.adapterResponses.forEach {
                            mapList.add(Pair(it.adapterClassName, it.latencyMillis))
                        }
                        mAdProvider.sendAdLoadedInfo(mAdType, mapList)
                        val loadedAdapterResponseInfo = rewardedAd.responseInfo.loadedAdapterResponseInfo
                        // loadedAdapterResponseInfo can be null, in which case a null source name
                        // is passed to convertAdMobMedName along with the adapter class name.
                        val mediatedNetworkName = loadedAdapterResponseInfo?.adSourceName
                        val mediatedNetworkClass =
                                rewardedAd.responseInfo.mediationAdapterClassName
                        mAdNetwork = TTPUtils.convertAdMobMedName(mediatedNetworkClass, mediatedNetworkName)
                        mAdProvider.sendAdReadyEvent(true, adNetwork, mAdType, rewardedAd.responseInfo)

                        //set ILRD listener
                        mImpressionHandler.setResponseInfo(rewardedAd.responseInfo)
                        mRewardedVideoAd?.run {
                            // For each paid event, ILRD data is built from the AdValue, handed to
                            // the impression handler, and forwarded to the listener in its Unity
                            // parameter form.
                            onPaidEventListener = OnPaidEventListener {
                                Log.d(TAG, "OnPaidEventListenerOnPaidEventListener::adValue=" + it.valueMicros)
                                val ilrdData = mAdProvider.createILRDData(it)
                                mImpressionHandler.handleImpression(false, ilrdData, mAdNetwork)
                                mRewardedAdsListener?.onILRD(mImpressionHandler.createILRDParametersForUnity(ilrdData, mAdNetwork))
                            }

                            //set On Full Screen Callback
                            this.fullScreenContentCallback = provider.fullScreenContentCallback
                        }
                        //notify listener
                        mRewardedAdsListener?.onAdLoaded(mAdNetwork)
                    }
                })
        }
    }

    override fun show(location: String) {
        // The location is stored before showing, so the show and impression parameters carry it.
        mImpressionHandler.setLocation(location)
        // Does nothing when no ad is loaded, and no failure is reported in that case; the reward
        // lambda passes amount and type straight to the listener.
        mRewardedVideoAd?.show(mActivity) { rewardItem ->
            // Handle the reward.
            val rewardAmount = rewardItem.amount
            val rewardType = rewardItem.type
            mRewardedAdsListener?.onUserEarnedReward(rewardAmount, rewardType, mAdNetwork)
        }
    }

    /**
     * Passing null silences every later event; events that fire while no listener is set are
     * dropped.
     */
    override fun setListener(listener: TTPRewardedAdsListener?) {
        mRewardedAdsListener = listener
    }

    /**
     * True from a successful load until the ad is dismissed or fails to show, or a later load fails.
     */
    override fun loaded(): Boolean {
        return mRewardedVideoAd != null
    }

    override fun getAdNetwork(): String {
        return mAdNetwork ?: "admob-unknown"
    }

    override fun getAdShowEventParameters(): JSONObject {
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject {
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }

    companion object {
        private const val TAG = "AdmobRewardedAdsProvider"
    }

    /**
     * The activity is read from the TTPAppInfo service once, at construction, and is used for
     * every load and show.
     */
    init {
        mAdProvider = adProvider
        mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
        mActivity = serviceMap.getService(TTPAppInfo::class.java).activity
        fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                mRewardedVideoAd = null
                mRewardedAdsListener?.onAdFailedToShow(mAdNetwork, adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                mRewardedAdsListener?.onAdShown(mAdNetwork)
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad dismissed full screen content.
                mRewardedVideoAd = null
                mRewardedAdsListener?.onAdClosed(mAdNetwork)
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                mRewardedAdsListener?.onAdImpression(mAdNetwork)
            }

            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                mRewardedAdsListener?.onAdClicked(mAdNetwork)
            }
        }
    }
}
