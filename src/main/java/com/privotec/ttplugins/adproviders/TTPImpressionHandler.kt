/*
 * Turns paid ad events for one ad type into reporting calls: handleImpression sends revenue to the
 * AppsFlyer and Analytics services, then logs a pair of adShow events and a custom_ad_impression
 * event. Each service is skipped when the service map returned null for it. Event parameters are
 * built from the ResponseInfo stored by setResponseInfo and the location stored by setLocation.
 * Both should therefore be set before an impression arrives, or the parameters fall back to a null
 * response and "NA". The ad type given at construction picks the ad-type string sent to each
 * destination. JSON failures are logged and the partly filled object is still returned.
 */
package com.privotec.ttplugins.adproviders

import android.util.Log
import com.google.android.gms.ads.ResponseInfo
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import org.json.JSONException
import org.json.JSONObject

class TTPImpressionHandler(serviceMap: TTPServiceManager.ServiceMap, private val mAdType: TTPAdType) {

    /**
     * Null until setResponseInfo is called, and replaced by each later call, so parameters always
     * describe the most recently stored response.
     */
    private var mResponseInfo: ResponseInfo? = null
    /**
     * Held as non-null because every adShow parameter set reads sessionNumber from it.
     */
    private val mSessionMgr: TTPSessionMgr = serviceMap.getService(TTPSessionMgr::class.java)
    /**
     * Nullable: when absent, revenue accumulation and every logEvent call are skipped without
     * error.
     */
    private val mAnalytics: Analytics? = serviceMap.getService(Analytics::class.java)
    private val mAppsFlyer: AppsFlyer? = serviceMap.getService(AppsFlyer::class.java)

    /**
     * Starts as "NA" so events sent before setLocation still carry a location.
     */
    private var mLocation: String? = "NA"

    companion object{
        private const val TAG: String = "TTPImpressionHandler"
    }

    /**
     * Order is AppsFlyer ad view, revenue accumulation, the two adShow events, then the impression
     * event, all from the same ILRD data.
     */
    fun handleImpression(bannerShown: Boolean, ilrdData : TTPILRDData, adNetwork: String?) {
        Log.d(TAG, "request: paidEventHandler block called:adNetwork=" + adNetwork + " mnAdType=" + mAdType);
        mAppsFlyer?.reportAdView(ilrdData.revenue, ilrdData.currency, appsFlyerAdType())
        mAnalytics?.accumulateRevenue(ilrdData.revenue)

        sendAdShowEvent(bannerShown, adNetwork, ilrdData)
        sendFirebaseAdImpressionEvent(ilrdData, adNetwork)
    }

    fun setResponseInfo(responseInfo: ResponseInfo?) {
        mResponseInfo = responseInfo
    }

    /**
     * The fields below are put after the response-derived ones, so any key with the same name is
     * overwritten; a null adNetwork becomes "admob-unknown".
     */
    fun getAdShowEventParameters(bannerShown: Boolean, adNetwork: String?): JSONObject {
        val params = TTPAdProviderUtils.createParamsForEventFromResponse(mResponseInfo)

        try {
            params.put("adType", TTPAdProviderUtils.adShowAdType(mAdType));
            params.put("adProvider",adNetwork ?: "admob-unknown");
            params.put("inHouse", 0);
            params.put("location", mLocation ?: "NA");
            // Read at call time, so each event carries the session current when it is sent.
            params.put("sessionIndex", mSessionMgr.sessionNumber);
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create params for adShow event. exception - $e");
        }

        return params;
    }

    private fun sendFirebaseAdImpressionEvent(ilrdData: TTPILRDData, adNetwork: String?) {
        // Uses the same leading number as the first adShow log, with an extra trailing true
        // argument that the adShow calls do not pass.
        mAnalytics?.logEvent(4, "custom_ad_impression", createFirebaseAdImpressionEvent(ilrdData, adNetwork),
            false, true)
    }

    private fun sendAdShowEvent(bannerShown: Boolean, adNetwork: String?, ilrdData: TTPILRDData) {
        val adShowEventParameters = getAdShowEventParameters(bannerShown, adNetwork)

        // Copied through a toString round trip before either put, so the two payloads diverge: the
        // copy gets only ilrd_precision, and the original gets only ilrd_publisher_revenue.
        val paidEventInfo = JSONObject(adShowEventParameters.toString())

        try {
            adShowEventParameters.put("ilrd_publisher_revenue", ilrdData.revenue)
            paidEventInfo.put("ilrd_precision", TTPAdProviderUtils.convertPrecisionType(ilrdData.precision))
        } catch (e: JSONException) {
            Log.e(TAG, "request: paidEventHandler: can't create paidEventInfo")
            e.printStackTrace()
        }

        // The same event name is logged twice, with different leading numbers and payloads.
        mAnalytics?.logEvent(4, "adShow", adShowEventParameters, false)
        mAnalytics?.logEvent(2, "adShow", paidEventInfo, false)
    }

    /**
     * ilrdData may be null; the provider's own call passes null, which yields value and currency
     * of "NA", while ad_unit_name is always "NA".
     */
    fun createFirebaseAdImpressionEvent(ilrdData: TTPILRDData?, adNetwork: String?): JSONObject {
        val params = JSONObject()

        try {
            params.put("value", ilrdData?.revenue ?: "NA")
            params.put("currency", ilrdData?.currency ?: "NA")
            params.put("ad_format", firebaseImpressionAdType())
            params.put("ad_platform", "admob")
            params.put("ad_source", adNetwork ?: "admob-unknown")
            params.put("ad_unit_name", "NA")

        } catch (e: JSONException) {
            Log.e(TAG, "createFirebaseAdImpressionEvent: can't create event params")
            e.printStackTrace()
        }

        return params
    }

    /**
     * Any type not listed falls through to "none"; for example REWARDED_ADS gives "rv".
     */
    private fun appsFlyerAdType() : String {
        var adType = "none"
        if (mAdType == TTPAdType.BANNERS) {
            adType = "banners"
        } else if (mAdType == TTPAdType.INTERSTITIALS) {
            adType = "interstitial"
        } else if (mAdType == TTPAdType.REWARDED_ADS) {
            adType = "rv"
        } else if (mAdType == TTPAdType.REWARDED_INTERSTITIAL) {
            adType = "rewardedinter"
        } else if (mAdType == TTPAdType.APP_OPEN) {
            adType = "appopen"
        }
        return adType
    }

    /**
     * Differs from the AppsFlyer mapping only in the first three types; for example REWARDED_ADS
     * gives "RewardedVideo" here but "rv" there.
     */
    private fun firebaseImpressionAdType(): String {
        var adType = "none"
        if (mAdType == TTPAdType.BANNERS) {
            adType = "Banner"
        } else if (mAdType == TTPAdType.INTERSTITIALS) {
            adType = "Interstitial"
        } else if (mAdType == TTPAdType.REWARDED_ADS) {
            adType = "RewardedVideo"
        } else if (mAdType == TTPAdType.REWARDED_INTERSTITIAL) {
            adType = "rewardedinter"
        } else if (mAdType == TTPAdType.APP_OPEN) {
            adType = "appopen"
        }
        return adType
    }

    /**
     * Puts the raw precision, whereas the adShow payload passes it through convertPrecisionType
     * first.
     */
    fun createILRDParametersForUnity(ttpilrdData: TTPILRDData, adNetwork: String?): JSONObject {
        val data = JSONObject()
        try {
            data.put("network", adNetwork ?: "admob-unknown")
            data.put("revenue", ttpilrdData.revenue)
            data.put("currency", ttpilrdData.currency)
            data.put("precision", ttpilrdData.precision)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create ILRD params. exception - $e")
            e.printStackTrace()
        }

        return data
    }

    /**
     * Accepts only non-null values, so once set, mLocation never returns to null.
     */
    fun setLocation(location: String) {
        mLocation = location
    }
}
