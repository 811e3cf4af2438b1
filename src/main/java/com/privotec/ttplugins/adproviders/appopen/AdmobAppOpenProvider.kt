/*
 * Loads and shows an AdMob app-open ad and relays its lifecycle to a TTPAppOpenListener. loadAd
 * runs on the UI thread of the activity taken from TTPAppInfo. Its load callback stores the ad,
 * reports adapter latencies and readiness to the owning provider, records the mediation network
 * name, and attaches the paid-event listener and the shared full-screen callback. Paid events go
 * through a TTPImpressionHandler, which reports revenue and builds ILRD JSON for the listener.
 * loaded() stays true from a successful load until the ad is dismissed or fails to show, after
 * which loadAd must be called again before show has any effect.
 */
package com.privotec.ttplugins.adproviders.appopen

import android.app.Activity
import android.util.Log
import android.util.Pair
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAppOpenListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAppOpenProvider
import org.json.JSONObject

class AdmobAppOpenProvider(serviceMap: TTPServiceManager.ServiceMap, adProvider: TTPAdProviderInternal) : TTPAppOpenProvider {

    private val mAdType: TTPAdType = TTPAdType.APP_OPEN
    private val mAdProvider: TTPAdProviderInternal = adProvider
    /**
     * Null before any load result; a failed load sets it to "admob-unknown", and getAdNetwork
     * applies the same fallback while it is null.
     */
    private var mAdNetwork : String? = null

    private val mImpressionHandler: TTPImpressionHandler
    /**
     * Non-null from a successful load until dismissal or a failure to show; loaded() and show()
     * both depend on it.
     */
    private var mAppOpenAd: AppOpenAd? = null
    /**
     * Captured once at construction and used both for the UI thread and as the host for show().
     */
    private var mActivity: Activity

    private var mAppOpenListener: TTPAppOpenListener? = null

    /**
     * One callback object is reused for every loaded ad; only the failure and dismiss callbacks
     * clear mAppOpenAd, so loaded() is still true while the ad is on screen.
     */
    var fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            mAppOpenAd = null
            mAppOpenListener?.onAdFailedToShow(error.message)
        }

        override fun onAdShowedFullScreenContent() {
            mAppOpenListener?.onAdShown(mAdNetwork)
        }

        override fun onAdDismissedFullScreenContent() {
            mAppOpenAd = null
            mAppOpenListener?.onAdClosed(mAdNetwork)
        }

        override fun onAdImpression() {
            mAppOpenListener?.onAdImpression(mAdNetwork)
        }

        override fun onAdClicked() {
            mAppOpenListener?.onAdClicked(mAdNetwork)
        }
    }

    companion object {
        private const val TAG = "AdmobAppOpenProvider"
    }

    /**
     * Returns at once; the outcome arrives only through the load callback and then the listener.
     */
    override fun loadAd(key: String, landscape: Boolean, gotConsent: Boolean) {
        Log.d(TAG, "loadAd::key=$key")

        mActivity.runOnUiThread {
            val request = mAdProvider.createAdRequestWithExtras(gotConsent)
            val orientation = getOrientation(landscape);

            // The key is passed to AppOpenAd.load as the ad unit to request.
            AppOpenAd.load(mActivity, key, request, orientation, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(appOpenAd: AppOpenAd) {
                        Log.d(TAG, "loadAd::onAdLoaded: ")
                        mAppOpenAd = appOpenAd

                        // Each adapter tried during mediation is recorded as a pair of class name
                        // and latency in milliseconds.
                        val responses = ArrayList<Pair<String, Long>>()
                        for (adapterResponse in appOpenAd.responseInfo.adapterResponses) {
                            responses.add(Pair(adapterResponse.adapterClassName, adapterResponse.latencyMillis))
                        }
                        mAdProvider.sendAdLoadedInfo(mAdType, responses)

                        // Set before sendAdReadyEvent and the listener calls, so all of them
                        // report the network that filled this ad.
                        mAdNetwork = TTPUtils.convertAdMobMedName(appOpenAd.responseInfo.mediationAdapterClassName)
                        mAdProvider.sendAdReadyEvent(true, getAdNetwork(), mAdType, appOpenAd.responseInfo)

                        // Must precede the paid listener below, because impression parameters are
                        // built from this response.
                        mImpressionHandler.setResponseInfo(appOpenAd.responseInfo)

                        // Each paid event reports the impression with bannerShown false, then
                        // hands the listener ILRD JSON built from the same data.
                        mAppOpenAd?.setOnPaidEventListener { adValue: AdValue ->
                            Log.d(
                                TAG,
                                "OnPaidEventListenerOnPaidEventListener::adValue=" + adValue.getValueMicros()
                            )

                            val ttpilrdData = mAdProvider.createILRDData(adValue)
                            mImpressionHandler.handleImpression(false, ttpilrdData, mAdNetwork)
                            mAppOpenListener?.onILRD(mImpressionHandler.createILRDParametersForUnity(ttpilrdData, mAdNetwork))
                        }

                        mAppOpenAd?.fullScreenContentCallback = fullScreenContentCallback;

                        // Notified last, after the ad and its callbacks are in place, so the
                        // listener can call show() immediately.
                        mAppOpenListener?.onAdLoaded(mAdNetwork)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Reset so that a network name from an earlier successful load is not
                        // reported for this failure.
                        mAdNetwork = "admob-unknown"
                        Log.d(TAG, "loadAd::onAdFailedToLoad:error=" + loadAdError)

                        // With response info present, a possibly empty latency list is sent;
                        // without it, null is sent instead.
                        loadAdError.responseInfo?.let { responseInfo ->
                            val responses = ArrayList<Pair<String, Long>>()
                            responseInfo?.adapterResponses?.let{ adapterResponses ->
                                for (adapterResponse in adapterResponses) {
                                    responses.add(Pair(adapterResponse.adapterClassName, adapterResponse.latencyMillis))
                                }
                            }
                            mAdProvider.sendAdLoadedInfo(mAdType, responses)
                        } ?: run {
                            Log.d(TAG, "onAppOpenAdFailedToLoad: empty response info")
                            mAdProvider.sendAdLoadedInfo(mAdType, null)
                        }

                        mAdProvider.sendAdReadyEvent(false, getAdNetwork(), mAdType,
                            loadAdError.responseInfo)
                        mAppOpenListener?.onAdFailedToLoad(getAdNetwork(), loadAdError.message)
                    }
                });
        }
    }

    /**
     * Assigns the two fields declared without initializers; it runs during construction, before
     * any public method can be called.
     */
    init {
        mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
        mActivity = serviceMap.getService(TTPAppInfo::class.java).activity
    }

    override fun show() {
        // Does nothing when no ad is loaded or the previous one was already cleared.
        mAppOpenAd?.show(mActivity);
    }

    override fun getAdNetwork(): String {
        return mAdNetwork ?: "admob-unknown"
    }

    override fun setListener(appOpenListener: TTPAppOpenListener) {
        mAppOpenListener = appOpenListener
    }

    override fun loaded(): Boolean {
        return mAppOpenAd != null
    }

    override fun getAdShowEventParameters(): JSONObject {
        // bannerShown is false here, and the parameters reflect the response from the most recent
        // successful load.
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject {
        // Passes no ILRD data, so value and currency come back as "NA".
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }

    // App open ad orientation: 2 for landscape, 1 for portrait
    private fun getOrientation(landscape:Boolean) : Int {
        if (landscape) {
            return 2
        }
        else {
            return 1
        }
    }
}
