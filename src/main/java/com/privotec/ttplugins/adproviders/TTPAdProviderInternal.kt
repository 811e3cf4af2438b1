/*
 * Defines the callbacks that format-specific providers use on their parent ad provider: building
 * AdMob requests with consent extras, logging request, ready, loaded and generic analytics events,
 * and turning AdMob revenue values into ILRD data.
 */
package com.privotec.ttplugins.adproviders

import android.util.Pair

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData

import org.json.JSONObject

interface TTPAdProviderInternal {
    fun createAdRequestWithExtras(): AdRequest
    fun createAdRequestWithExtras(gotConsent: Boolean): AdRequest
    fun sendAdRequestEvent(adType: TTPAdType)
    fun sendAdLoadedInfo(
        adType: TTPAdType,
        adapterResponseInfoList: MutableList<Pair<String, Long>>?
    )

    fun sendAdReadyEvent(
        isReady: Boolean,
        adNetwork: String,
        adType: TTPAdType,
        responseInfo: ResponseInfo?
    )

    fun logAnalytics(type: String, additionalInfo: JSONObject?)
    fun createILRDData(adValue: AdValue): TTPILRDData
}
