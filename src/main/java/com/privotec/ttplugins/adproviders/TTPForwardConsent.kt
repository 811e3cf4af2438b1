package com.privotec.ttplugins.adproviders

import android.content.Context
import android.util.Log

import com.ironsource.mediationsdk.IronSource
import com.privotec.ttplugins.ttpcore.interfaces.Analytics

import org.json.JSONException
import org.json.JSONObject

/**
 * Forwards the consent to the mediated network SDK linked beside AdMob, IronSource, and reports
 * what it forwarded in one analytics event.
 */
class TTPForwardConsent(private val mAnalytics: Analytics?) {

    companion object {
        private const val TAG = "TTPForwardConsent"
    }

    /**
     * The event is logged even after a JSONException, so its params may then lack the later keys.
     */
    fun setConsent(context: Context, consentData: TTPConsentData) {
        val gotConsent = consentData.getGotConsent()
        val params = JSONObject()
        try {
            // Each SDK call comes before its put, so a failing put cannot keep the value from
            // IronSource.
            IronSource.setConsent(gotConsent)
            params.put("ironsource_consent", gotConsent)
            // Under CCPA the network is also told whether it may sell the user's data.
            if (consentData.isCcpaJurisdiction) {
                // do_not_sell is the inverse of the consent, passed as a string: no consent sends
                // "true".
                val doNotSell = if (gotConsent) "false" else "true"
                IronSource.setMetaData("do_not_sell", doNotSell)
                params.put("ironsource_do_not_sell", doNotSell)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create forwardConsent params. exception - $e")
        }
        Log.d(TAG, "setConsent: $params")
        mAnalytics?.logEvent(4L, "forwardConsent", params, false)
    }
}
