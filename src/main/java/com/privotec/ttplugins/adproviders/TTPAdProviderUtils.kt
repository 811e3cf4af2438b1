/*
 * Stateless helpers shared by the ad providers: they turn ad type enums and AdMob precision
 * constants into the strings used in analytics, gather mediation details from an AdMob response
 * into event parameters, and convert revenue from micros into capped values.
 */
package com.privotec.ttplugins.adproviders

import android.util.Log

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType

import org.json.JSONException
import org.json.JSONObject

object TTPAdProviderUtils {
    const val TAG = "TTPAdProvidersUtils"


    /**
     * Any type not listed falls through to NA; REWARDED_ADS is reported as REWARDED_VIDEO and
     * INTERSTITIALS as INTERSTITIAL.
     */
    fun adShowAdType(adType:TTPAdType):String
    {
        if(adType == TTPAdType.BANNERS)
        {
            return "BANNERS"
        }
        else if(adType == TTPAdType.INTERSTITIALS)
        {
            return "INTERSTITIAL"
        }
        else if(adType == TTPAdType.REWARDED_ADS)
        {
            return "REWARDED_VIDEO"
        }
        else if(adType == TTPAdType.REWARDED_INTERSTITIAL)
        {
            return "REWARDED_INTERSTITIAL"
        }
        else if(adType == TTPAdType.APP_OPEN)
        {
            return "APP_OPEN"
        }
        return "NA"
    }
    /**
     * All four keys are always put, each defaulting to NA when responseInfo, its loaded adapter
     * info or the extras entry is null, so a null responseInfo gives four NA values.
     */
    fun createParamsForEventFromResponse(responseInfo: ResponseInfo?): JSONObject {
        val response = responseInfo?.loadedAdapterResponseInfo;
        val extras = responseInfo?.responseExtras
        val params = JSONObject()
        try {
            var mediationId = response?.adSourceInstanceId
            if (mediationId == null) {
                mediationId = "NA"
            }
            params.put("mediation_instance_id", mediationId)
            var mediationGroupName = extras?.get("mediation_group_name")
            if (mediationGroupName == null) {
                mediationGroupName = "NA"
            }
            params.put("mediation_group_name", mediationGroupName)
            var mediationTestName = extras?.get("mediation_ab_test_name")
            if (mediationTestName == null) {
                mediationTestName = "NA"
            }
            params.put("mediation_ab_test", mediationTestName)
            var mediationTestVariant: Any = "NA"
            if (extras != null) {
                mediationTestVariant = extras["mediation_ab_test_variant"] ?: "NA"
            }
            params.put("mediation_ab_variant", mediationTestVariant)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create createParamsForEventFromResponse. exception -$e")
            e.printStackTrace()
        }
        return params
    }

    fun getNormalizedRevenueValueFromMicros(micros:Long):Float
    {
        // Divides by one million in float, so 350000 micros becomes 0.35, and then applies the
        // cap.
        val value = micros / 1000000.0f
        return getNormalizedRevenueValue(value)
    }
    fun convertPrecisionType(precisionType:Int):String
    {
        // Any value other than these four AdValue constants also yields UNKNOWN.
        when(precisionType)
        {
            AdValue.PrecisionType.UNKNOWN  -> return "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED  -> return "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED  -> return "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE  -> return "PRECISE"
        }
        return "UNKNOWN"
    }

    fun getNormalizedRevenueValue(rawRevenue:Float):Float
    {
        val MAX_VALUE_CAP = 0.5f
        // Clamps only from above at 0.5; values at or below it, negatives included, pass through
        // unchanged.
        return if(rawRevenue > MAX_VALUE_CAP) MAX_VALUE_CAP else rawRevenue
    }
}
