/*
 * Loads and shows AdMob interstitial ads and reports their load results, revenue and lifecycle
 * events to the plugin's ad layer. loadAd requests an ad on the UI thread. On success it stores
 * the ad, reports adapter latencies and the ready state to the ad provider, derives the network
 * name, and attaches a paid-event listener and the shared full-screen callback. mInterstitialAd
 * and mAdNetwork are shared state read by show, loaded, getAdNetwork and the callbacks. show has
 * an effect only after a successful load, and dismissal or a show failure clears the ad so that
 * loaded() turns false.
 */
package com.privotec.ttplugins.adproviders.interstitials

import android.app.Activity
import android.util.Log
import android.util.Pair
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsProvider
import org.json.JSONObject

class AdmobInterstitialsProvider(serviceMap: TTPServiceManager.ServiceMap, adProvider: TTPAdProviderInternal) :
    TTPInterstitialsProvider {

    companion object {
        private const val TAG = "AdmobInterstitialsProvider"
    }

    private val mAdType = TTPAdType.INTERSTITIALS
    /**
     * Holds the most recently loaded ad until it is dismissed or fails to show. A later failed
     * load does not clear it.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mInterstitialsListener: TTPInterstitialsListener? = null
    private val mAdProvider: TTPAdProviderInternal = adProvider
    private val mImpressionHandler: TTPImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
    private val mActivity: Activity

    /**
     * Null before any load, derived from the response on success, and "admob-unknown" after a
     * failed load. getAdNetwork maps null to "admob-unknown" as well.
     */
    private var mAdNetwork: String? = null

    init {
        // The service map must hold a TTPAppInfo with an activity; otherwise construction fails.
        mActivity = serviceMap.getService(TTPAppInfo::class.java).activity
    }

    override fun loadAd(key: String) {

        // The request event is sent before the load is posted to the UI thread, so every loadAd
        // call counts as a request.
        mAdProvider.sendAdRequestEvent(mAdType)

        // runOnUiThread runs the block at once if the caller is already on the UI thread and
        // otherwise queues it.
        mActivity.runOnUiThread {
            InterstitialAd.load(
                mActivity,
                key,
                mAdProvider.createAdRequestWithExtras(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd

                        //fire AdLoadedInfoEvent
                        val networkInfos: MutableList<Pair<String, Long>> = java.util.ArrayList()
                        // Builds one (adapter class name, latency in milliseconds) pair per
                        // adapter response, in the order the response lists them.
                        for (network in interstitialAd.responseInfo.adapterResponses) {
                            networkInfos.add(Pair(network.adapterClassName, network.latencyMillis))
                        }
                        mAdProvider.sendAdLoadedInfo(mAdType, networkInfos)
                        val loadedResponseInfo = interstitialAd.responseInfo.loadedAdapterResponseInfo
                        var adSourceName: String? = null
                        // loadedAdapterResponseInfo can be null, and then the network name is
                        // derived from the mediation class name with a null source name.
                        if (loadedResponseInfo != null) {
                            adSourceName = loadedResponseInfo.adSourceName
                        }

                        mAdNetwork = TTPUtils.convertAdMobMedName(
                                interstitialAd.responseInfo.mediationAdapterClassName,
                                adSourceName
                            )
                        // This runs after mAdNetwork is assigned, so the ready event carries the
                        // derived name and not the "admob-unknown" default.
                        mAdProvider.sendAdReadyEvent(
                            true,
                            getAdNetwork(),
                            mAdType,
                            interstitialAd.responseInfo
                        )


                        mImpressionHandler.setResponseInfo(interstitialAd.responseInfo)

                        // For each paid event, this builds ILRD data from the AdValue and passes
                        // it to the impression handler. If a listener is set, it also forwards
                        // Unity parameters, using mAdNetwork as it is when the event fires.
                        mInterstitialAd?.onPaidEventListener =
                            OnPaidEventListener { adValue: AdValue ->
                                Log.d(
                                    TAG,
                                    "OnPaidEventListenerOnPaidEventListener::adValue=" + adValue.valueMicros
                                )
                                val ilrdData = mAdProvider.createILRDData(adValue)
                                mImpressionHandler.handleImpression(false, ilrdData, mAdNetwork)
                                if (mInterstitialsListener != null) {
                                    mInterstitialsListener!!.onILRD(
                                        mImpressionHandler.createILRDParametersForUnity(ilrdData, mAdNetwork)
                                    )
                                }
                            }
                        // Attaching the shared callback is what lets dismissal or a show failure
                        // reset mInterstitialAd.
                        mInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback

                        // The listener is told last, after the ad and its callbacks are wired, so
                        // a listener that calls show right away finds a fully set-up ad.
                        if (mInterstitialsListener != null) {
                            mInterstitialsListener?.onAdLoaded(mAdNetwork)
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(TAG, "onAdFailedToLoad:$loadAdError")

                        //fire AdLoadedInfoEvent
                        mAdNetwork = "admob-unknown"
                        // With no response info, null is reported instead of an empty latency
                        // list.
                        if (loadAdError.responseInfo != null) {
                            val responseInfo = loadAdError.responseInfo
                            val networks: MutableList<Pair<String, Long>> = java.util.ArrayList()
                            responseInfo?.adapterResponses?.let { adapterResponses ->
                                for (network in adapterResponses) {
                                    networks.add(Pair(network.adapterClassName, network.latencyMillis))
                                }
                            }
                            mAdProvider.sendAdLoadedInfo(mAdType, networks)
                        } else {
                            Log.d(TAG, "onAdFailedToLoad: empty response info")
                            mAdProvider.sendAdLoadedInfo(mAdType, null)
                        }
                        mAdProvider.sendAdReadyEvent(
                            false,
                            getAdNetwork(),
                            mAdType,
                            loadAdError.responseInfo
                        )

                        if (mInterstitialsListener != null) {
                            mInterstitialsListener?.onAdFailedToLoad(loadAdError.message, mAdNetwork)
                        }
                    }
                }
            )
        }
    }

    /**
     * && binds tighter than ||, so the result is true when the network is neither adcolony nor
     * ironsource, or when the device is online. For example, "admob-ironsource" while offline
     * gives false || false, which is false. A null mAdNetwork compares unequal to both names,
     * which gives true.
     */
    override fun canShowWithoutInternetConnection(): Boolean {
        return !mAdNetwork.equals("admob-adcolony") &&
                !mAdNetwork.equals("admob-ironsource") ||
                TTPUtils.isNetworkAvailable(mActivity)
    }

    override fun loaded(): Boolean {
        return mInterstitialAd != null
    }

    override fun show(location: String) {
        // The location is recorded before showing so that impression events triggered by this show
        // carry it. With no loaded ad, nothing is shown and no listener callback fires.
        mImpressionHandler.setLocation(location)
        mInterstitialAd?.show(mActivity)
    }

    override fun setListener(interstitialsListener: TTPInterstitialsListener?) {
        mInterstitialsListener = interstitialsListener
    }

    override fun getAdNetwork(): String {
        return mAdNetwork ?: "admob-unknown"
    }

    override fun getAdShowEventParameters(): JSONObject {
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject? {
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }

    /**
     * One callback instance is shared by every loaded ad, and it reports mAdNetwork at the time
     * each event fires.
     */
    var fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            // After this, loaded() returns false, so the caller must call loadAd again before the
            // next show.
            mInterstitialAd = null
            mInterstitialsListener?.onAdFailedToShow(error.message)
        }

        override fun onAdShowedFullScreenContent() {
            mInterstitialsListener?.onAdShown(mAdNetwork)
        }

        override fun onAdDismissedFullScreenContent() {
            // A dismissed interstitial cannot be shown again, so it is dropped and loaded()
            // becomes false.
            mInterstitialAd = null
            mInterstitialsListener?.onAdClosed(mAdNetwork)
        }

        override fun onAdImpression() {
            mInterstitialsListener?.onAdImpression(mAdNetwork)
        }

        override fun onAdClicked() {
            mInterstitialsListener?.onAdClicked(mAdNetwork)
        }
    }

}
