/*
 * Wraps one AdMob banner view as a TTPBannersAdProvider. It picks banner sizes, loads ads into the
 * view, passes AdMob callbacks on to a TTPBannersListener, and writes analytics and debug events
 * through the ad provider. Callers must use this order: setAdKey, then calculateBannerSizes, then
 * initBanners (which builds the view on the UI thread), then requestBanner. Impression logging is
 * split between onAdLoaded and notifyShow through mShowing and mShouldLogImpression, so each
 * loaded banner logs "Banner Ad Impression" once, on whichever of the two comes last.
 * mClickReported limits click logging to one per loaded ad.
 */
package com.privotec.ttplugins.adproviders.banners

import android.content.Intent
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPBannersAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPBannersListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import org.json.JSONObject

/**
 * serviceMap supplies the TTPAppInfo (the activity) and TTPAppLifeCycleMgr used below, and it is
 * passed on to the impression handler; debugEvents turns on the extra ready, request and
 * loaded-info events.
 */
class AdmobBannersProvider(serviceMap: TTPServiceManager.ServiceMap, adProvider: TTPAdProviderInternal, debugEvents: Boolean)
    : TTPBannersAdProvider {

    /**
     * This is assigned only inside initBanners' UI-thread block, so requestBanner, getAdView and
     * the lifecycle callbacks need that block to have run first.
     */
    private lateinit var mAdViewWrapper: AdmobBannerAdViewWrapper

    private var mAdKey: String? = null
    private var mBannersListener: TTPBannersListener? = null

    /**
     * realBannerAdSize is the size the AdMob view loads, and houseAdSize is always one of the
     * fixed standard sizes; both are set only by calculateBannerSizes.
     */
    private lateinit var realBannerAdSize : AdSize
    private lateinit var houseAdSize: AdSize

    private val mAdType = TTPAdType.BANNERS
    private var mAppInfo: TTPAppInfo = serviceMap.getService(TTPAppInfo::class.java)
    private var mAppLifeCycleMgr: TTPAppLifeCycleMgr = serviceMap.getService(TTPAppLifeCycleMgr::class.java)

    private var mAdProvider: TTPAdProviderInternal = adProvider

    private var mAdNetwork: String? = null

    /**
     * notifyShow and notifyHide set this, and onAdLoaded reads it to decide whether the impression
     * can be logged right away.
     */
    private var mShowing = false

    /**
     * This is reset on every successful load, so only the first onAdOpened for each loaded ad logs
     * a click.
     */
    private var mClickReported = false

    private val mImpressionHandler = TTPImpressionHandler(serviceMap, TTPAdType.BANNERS)

    private val mDebugEvents = debugEvents

    companion object {
        const val TAG = "AdmobBannersProvider"
    }

    override fun initBanners() {
        Log.v(TAG, "initBannersService:key=$mAdKey")

        // A null or empty key creates nothing, and the wrapper stays uninitialized.
        if (!TextUtils.isEmpty(mAdKey)) {
            mAppInfo.activity.runOnUiThread {
                mAdViewWrapper= AdmobBannerAdViewWrapper(mAppInfo.activity)

                // Ties the ad view's pause and resume to the app lifecycle; every other event is
                // ignored and returns false, so back presses and activity results pass through.
                mAppLifeCycleMgr.register(object : TTPAppLifeCycleMgr.Listener {
                    override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                        mAdViewWrapper.adView.resume()
                    }

                    override fun onPaused() {
                        mAdViewWrapper.adView.pause()
                    }

                    override fun onStart() {}
                    override fun onStop() {}
                    override fun onDestroy() {}
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean { return false }
                    override fun onBackPressed(): Boolean { return false }
                })

                // calculateBannerSizes must already have run, because realBannerAdSize is lateinit
                // and reading it before then throws.
                mAdViewWrapper.setAdSize(realBannerAdSize)
                mAdViewWrapper.setAdUnitId(mAdKey ?: "")

                mAdViewWrapper.setAdListener(object : AdListener() {

                            override fun onAdLoaded() {
                                // The network name comes from the mediation adapter class that
                                // served this ad, after conversion by TTPUtils.
                                mAdNetwork = TTPUtils.convertAdMobMedName(mAdViewWrapper.mediationAdapterClassName)

                                // This is set on every load. It is cleared below when the banner
                                // is already showing; otherwise notifyShow logs the impression
                                // later and clears it.
                                mShouldLogImpression = true

                                Log.d(TAG, "AdListener:: onAdLoaded:adNetwork=$mAdNetwork")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdLoaded:adNetwork=$mAdNetwork")
                                // Rebuilt on each load, so later click and impression analytics
                                // carry the network of the current ad.
                                mAdditionalInfo = JSONObject()
                                mAdditionalInfo?.put("adProvider", getAdNetwork())
                                mImpressionHandler.setResponseInfo(mAdViewWrapper.responseInfo)

                                // Log known impressions
                                if (mShowing) {
                                    Log.d(TAG, "local log - adShow , params - ${mImpressionHandler.getAdShowEventParameters(true, mAdNetwork)}")

                                    Log.d(TAG,  "local log - custom_ad_impression , params - ${mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)}")

                                    mAdProvider.logAnalytics("Banner Ad Impression", mAdditionalInfo)
                                    mShouldLogImpression = false
                                } else {
                                    Log.d(TAG, "AdListener:: onAdLoaded. did not log impression to analytics since state is not showing")
                                }

                                if (mDebugEvents) {
                                    sendAdLoadedInfo(mAdViewWrapper.responseInfo)
                                    mAdProvider.sendAdReadyEvent(true, getAdNetwork(), mAdType, mAdViewWrapper.responseInfo)
                                }

                                mClickReported = false

                                mBannersListener?.onAdLoaded(mAdNetwork)
                            }

                            // No impression or click state changes here; only debug events and the
                            // listener are notified.
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                Log.d(TAG, "AdListener:: onAdFailedToLoad - $loadAdError")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdFailedToLoad:adNetwork=$mAdNetwork")
                                if (mDebugEvents) {
                                    sendAdLoadedInfo(loadAdError.responseInfo)
                                    mAdProvider.sendAdReadyEvent(false, getAdNetwork(), mAdType, loadAdError.responseInfo)
                                }
                                mBannersListener?.onAdFailedToLoad(loadAdError.message)
                            }

                            override fun onAdOpened() {
                                Log.d(TAG, "AdListener:: onAdOpened")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdOpened:adNetwork=$mAdNetwork")
                                // onAdOpened is the only place that logs a click to analytics,
                                // while onAdClicked only forwards to the listener.
                                if (!mClickReported) {
                                    logClick()
                                    mClickReported = true
                                }
                                mBannersListener?.onAdOpened()
                            }

                            override fun onAdClicked() {
                                Log.v(TAG, "AdListener:: onAdClicked")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdClicked:adNetwork=$mAdNetwork")
                                mBannersListener?.onAdClicked()
                            }

                            override fun onAdImpression() {
                                Log.v(TAG, "AdListener:: onAdImpression")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdImpression:adNetwork=$mAdNetwork")
                                mBannersListener?.onAdImpression()
                            }

                            override fun onAdClosed() {
                                Log.v(TAG, "AdListener:: onAdClosed")
                                TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdClosed:adNetwork=$mAdNetwork")
                                mBannersListener?.onAdClosed()
                            }
                })
            }
        } else {
            Log.v(TAG, "initBannersService: already initialized or empty key")
        }

    }

    override fun setAdKey(adKey: String?) {
        mAdKey = adKey
    }

    override fun setListener(listener: TTPBannersListener?) {
        mBannersListener = listener
    }

    override fun requestBanner() {
        // Registered again on each request. Every paid event becomes ILRD data, goes to the
        // impression handler, and reaches the listener as Unity-formatted parameters.
        mAdViewWrapper.setPaidEventListener {  adValue ->
            Log.d(TAG, "OnPaidEventListenerOnPaidEventListener::adValue=${adValue.valueMicros}")
            val data : TTPILRDData = mAdProvider.createILRDData(adValue)
            mImpressionHandler.handleImpression(true, data, mAdNetwork)
            mBannersListener?.onILRD (mImpressionHandler.createILRDParametersForUnity(data, mAdNetwork))
        }

        // The request and the "Banner Ad Request" analytics run on the calling thread; the debug
        // request event and loadAd are posted to the UI thread.
        val request = mAdProvider.createAdRequestWithExtras()
        mAdProvider.logAnalytics("Banner Ad Request", null)
        mAppInfo.activity.runOnUiThread {
            if (mDebugEvents) {
                mAdProvider.sendAdRequestEvent(mAdType)
            }
            mAdViewWrapper.loadAd(request)
        }
    }

    /**
     * Declared here, but written and read only by the AdListener set up in initBanners and by
     * logClick and notifyShow.
     */
    private var mAdditionalInfo: JSONObject? = null

    private var mShouldLogImpression: Boolean = false

    /**
     * Sends each mediation adapter's class name paired with its latency in milliseconds. A null
     * ResponseInfo sends null in place of the list.
     */
    private fun sendAdLoadedInfo(responseInfo: ResponseInfo?) {
        if (responseInfo != null) {
            val networkList : MutableList<Pair<String, Long>> = mutableListOf()
            responseInfo.adapterResponses.forEach {
                networkList.add(Pair(it.adapterClassName, it.latencyMillis ))
            }
            mAdProvider.sendAdLoadedInfo(mAdType, networkList)
        } else {
            Log.d(TAG, "onAdFailedToLoad: empty response info")
            mAdProvider.sendAdLoadedInfo(mAdType, null)
        }
    }

    /**
     * Falls back to "admob-unknown" until an onAdLoaded has set the network name.
     */
    private fun getAdNetwork(): String {
        return mAdNetwork ?: "admob-unknown"
    }


    private fun logClick() {
        mAdProvider.logAnalytics("Banner Ad Click", mAdditionalInfo)
    }

    override fun getAdView(): View? {
        return mAdViewWrapper.adView
    }

    override fun notifyShow() {
        Log.v(TAG, "notifyShow:: mShouldLogImpression = $mShouldLogImpression")
        mShowing = true
        // Example: an ad loads while hidden, so the flag stays true, and the first notifyShow logs
        // it and clears it. Another notifyShow before the next load logs nothing.
        if (mShouldLogImpression) {

            Log.d(TAG, "local log - adShow , params - ${mImpressionHandler.getAdShowEventParameters(true, mAdNetwork)}")

            Log.d(TAG, "local log - custom_ad_impression , params - ${mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)}")

            mAdProvider.logAnalytics("Banner Ad Impression", mAdditionalInfo)
            mShouldLogImpression = false
        }
    }

    override fun notifyHide() {
        Log.v(TAG, "notifyHide::")
        mShowing = false
    }

    /**
     * In landscape the longer screen side is used, scaled by 0.7; in portrait the shorter side is
     * used at full width. The dp width then picks the largest standard size that fits.
     */
    private fun calculateBannerSize(landscape: Boolean) : AdSize {
        val metrics = DisplayMetrics()

        mAppInfo.activity.windowManager.defaultDisplay.getRealMetrics(metrics)

        val WIDTH_MARGIN : Float
        val widthPixels: Int

        if (landscape) {
            WIDTH_MARGIN = 0.7f;
            widthPixels = metrics.widthPixels.coerceAtLeast(metrics.heightPixels)
        } else {
            WIDTH_MARGIN = 1.0f;
            widthPixels = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        }

        // Example: a 2400x1080 screen at density 2.625 in landscape gives 2400/2.625*0.7 = 640dp,
        // which is FULL_BANNER. In portrait it gives 1080/2.625 = 411dp, which is BANNER.
        val dpWidth = widthPixels / metrics.density * WIDTH_MARGIN

        if (dpWidth > 728f) {
            return AdSize.LEADERBOARD
        } else if (dpWidth > 468f)  {
            return AdSize.FULL_BANNER
        } else {
            return AdSize.BANNER
        }
    }

    private fun calculateAdaptiveBannerSize() : AdSize {
        val metrics = DisplayMetrics()

        mAppInfo.activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        // The current widthPixels is used without min or max, so the adaptive width follows the
        // orientation the device has now.
        val width = metrics.widthPixels

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mAppInfo.activity.applicationContext, (width/metrics.density).toInt())
    }

    override fun calculateBannerSizes(landscape: Boolean) {
        Log.d(TAG, "calculateBannerSizes:landscape=$landscape")
        houseAdSize = calculateBannerSize(landscape)
        // Landscape loads the same fixed size chosen for house ads, while portrait loads an
        // anchored adaptive size.
        realBannerAdSize = if (landscape) calculateBannerSize(true) else calculateAdaptiveBannerSize()
    }

    override fun getHeightInPixels(): Int {
        // Converts the real banner's height to pixels for the current activity.
        return realBannerAdSize.getHeightInPixels(mAppInfo.activity)
    }

    override fun getHouseAdsBannerSize(): Pair<Int, Int>? {
        return calculateAdSize(houseAdSize)
    }

    override fun getRealBannerSize(): Pair<Int, Int>? {
        return calculateAdSize(realBannerAdSize)
    }

    /**
     * Fixed standard sizes are matched by reference and return their nominal width and height
     * constants; any other size, such as an adaptive one, returns pixel values measured against
     * the activity.
     */
    private fun calculateAdSize(adSize: AdSize) : Pair<Int, Int> {
        when {
            adSize === AdSize.BANNER -> {
                return Pair(320, 50)
            }
            adSize === AdSize.FULL_BANNER -> {
                return Pair(468, 60)
            }
            adSize === AdSize.LEADERBOARD -> {
                return Pair(728, 90)
            }
            else -> {
                val activity = mAppInfo.activity

                return Pair(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity))
            }
        }
    }

    /**
     * Passes false to the handler, where the impression logging in onAdLoaded and notifyShow
     * passes true.
     */
    override fun getAdShowEventParameters(): JSONObject {
        return mImpressionHandler.getAdShowEventParameters(false, mAdNetwork)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject {
        return mImpressionHandler.createFirebaseAdImpressionEvent(null, mAdNetwork)
    }
}
