/*
 * Wraps the single AdView built on the given activity: each setter writes straight to that view,
 * and responseInfo and mediationAdapterClassName are read from it on every access, so they follow
 * its latest load and are null while it holds no response. AdView needs its size and ad unit id
 * before loadAd is called.
 */
package com.privotec.ttplugins.adproviders.banners

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

/**
 * Holds the one AdView of the banners provider; the response members describe its last load.
 */
class AdmobBannerAdViewWrapper(activity: Activity) {

    val adView: AdView = AdView(activity)

    val responseInfo: ResponseInfo?
        get() = adView.responseInfo

    val mediationAdapterClassName: String?
        get() = adView.responseInfo?.mediationAdapterClassName

    fun setAdSize(adSize: AdSize) {
        adView.setAdSize(adSize)
    }

    fun setAdUnitId(adUnitId: String) {
        adView.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        adView.adListener = adListener
    }

    fun setPaidEventListener(listener: OnPaidEventListener) {
        adView.onPaidEventListener = listener
    }

    fun loadAd(adRequest: AdRequest) {
        adView.loadAd(adRequest)
    }
}
