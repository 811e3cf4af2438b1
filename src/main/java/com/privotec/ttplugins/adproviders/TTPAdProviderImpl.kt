/*
 * Acts as the AdMob-based ad provider service. On construction it pulls privacy, app info,
 * analytics and configuration services from the service map, builds the shared banner, app-open
 * and rewarded-interstitial providers, and starts mediation. Mediation start depends on consent:
 * it waits while privacy settings report UNKNOWN, and each consent update retries it, applying
 * request configuration and forwarded consent before MobileAds.initialize. Format providers call
 * back through TTPAdProviderInternal to build ad requests carrying the stored consent and to log
 * request, ready, loaded and revenue events. Registered mediation listeners are notified each time
 * AdMob initialization completes.
 */
package com.privotec.ttplugins.adproviders

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.Pair

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.initialization.InitializationStatus
import com.ironsource.mediationsdk.IronSource
import com.privotec.ttplugins.adproviders.appopen.AdmobAppOpenProvider
import com.privotec.ttplugins.adproviders.banners.AdmobBannersProvider
import com.privotec.ttplugins.adproviders.interstitials.AdmobInterstitialsProvider
import com.privotec.ttplugins.adproviders.rewardedinter.AdmobRewardedInterstitialsProvider
import com.privotec.ttplugins.adproviders.rvs.AdmobRewardedAdsProvider
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAppOpenProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPBannersAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TTPAdProviderImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) : TTPService,
    TTPAdProvider, TTPAdProviderInternal {
    companion object {
        const val DEFAULT_NETWORK = "admob-unknown"
        private const val TAG = "TTPAdProviders"
        /**
         * Key of the JSON array in the global config whose string entries become AdMob test device
         * ids.
         */
        private const val GLOBAL_CONFIG_TEST_DEVICES = "testDevices"
    }


    /**
     * Tracks the consent last forwarded by setConsent; it stays UNKNOWN until the first forward,
     * so consentChanged treats the first call as a change.
     */
    enum class ConsentGiven {
        UNKNOWN, YES, NO
    }



    /**
     * Null when no privacy service is registered; then mediation starts without waiting for
     * consent, and consent is built from an empty map.
     */
    private val mPrivacySettings: PrivacySettings?
    private var mTestDevices: MutableList<String> = mutableListOf()
    /**
     * Consent snapshot from the most recent setConsent; createAdRequestWithExtras() reads its
     * gotConsent and CCPA flag, so requests made before the first setConsent use an empty-map
     * snapshot.
     */
    private var mConsentData: TTPConsentData
    private var mConsentMode: ConsentGiven
    private var mAppInfo: TTPAppInfo
    private var mAnalytics: Analytics?
    private var mForwardConsent: TTPForwardConsent

    // Mediation provider data
    private var mServiceMap: TTPServiceManager.ServiceMap
    /**
     * Set only in the AdMob init completion callback and never reset.
     */
    private var mMediationInitiated = false
    /**
     * Listeners are kept for the object's lifetime and are told on every completed initialization,
     * so a second initMediation run notifies them again.
     */
    private val mMediationInitListeners: ArrayList<TTPMediationListener>
    private var mBannersProvider:AdmobBannersProvider
    private var mAppOpenProvider:AdmobAppOpenProvider
    private var mRewardedInterstitialsProvider:AdmobRewardedInterstitialsProvider

    init {
        mPrivacySettings = serviceMap.getService(PrivacySettings::class.java)
        mConsentData = TTPConsentData(HashMap())
        mConsentMode = ConsentGiven.UNKNOWN
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
        mAnalytics = serviceMap.getService(Analytics::class.java)
        mForwardConsent = TTPForwardConsent(mAnalytics)
        mServiceMap = serviceMap
        mMediationInitListeners = ArrayList()
        Log.d(TAG, "AdProvider starts.")

        if(mAnalytics == null)
        {
            TTPBreadCrumbs.writeBreadCrumb("TTPAdProviderImpl::init:Analytics is null")
        }
        // Re-runs initMediation on every consent update, which resumes a start skipped for UNKNOWN
        // consent and also re-initializes after later updates.
        mPrivacySettings?.addListener {
            Log.d(TAG, "onConsentUpdate")
            initMediation()
        }
        // optJSONArray yields null for a missing or non-array key, so no test devices are set in
        // that case.
        val testDevices = globalConfig?.optJSONArray(GLOBAL_CONFIG_TEST_DEVICES)
        testDevices?.let {
            // If getString throws JSONException, entries read before it stay in the list and the
            // remaining ones are skipped.
            try {
                val length = it.length()
                for (i in 0 until length) {
                    mTestDevices.add(it.getString(i))
                }
            } catch (e: JSONException) {
            }
        }
        val additionalConfig =
            serviceMap.getService(TTPConfiguration::class.java)
                .getConfiguration("additionalConfig")
        // optBoolean gives false when the key is absent; only the banner provider receives this
        // flag.
        val enableInternalLogEvents = additionalConfig.optBoolean("debugEvents")
        // These three providers are built once here and returned by their getters on every call;
        // each gets this object as its TTPAdProviderInternal callback.
        mRewardedInterstitialsProvider = AdmobRewardedInterstitialsProvider(serviceMap, this)
        mAppOpenProvider = AdmobAppOpenProvider(serviceMap, this)
        mBannersProvider = AdmobBannersProvider(serviceMap, this, enableInternalLogEvents)
        // Forwards activity resume and pause to IronSource, using the activity app info holds at
        // that moment.
        serviceMap.getService(TTPAppLifeCycleMgr::class.java).register(object : AppLifeCycleOptionalListener() {
            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                Log.d(TAG, "onResume")
                IronSource.onResume(mAppInfo.activity)
            }

            override fun onPaused() {
                Log.d(TAG, "onPaused")
                IronSource.onPause(mAppInfo.activity)
            }
        })
        // Called last, after the privacy listener and providers are set up; with unknown consent
        // it returns early and waits for the privacy listener.
        initMediation()


    }

    private fun initMediation()
    {
        Log.d(TAG, "initAdmob:")
        // When privacy settings exist but consent is UNKNOWN, return without initializing; the
        // listener registered in init calls this again on the next update.
        if (mPrivacySettings != null && mPrivacySettings.consent == ConsentType.UNKNOWN) {
            Log.d(TAG, "initAdmob:consent is unknown")
            return
        }
        // Consent and request configuration are applied before MobileAds.initialize is called.
        setGlobalConsentFlags()
        MobileAds.initialize(mAppInfo.activity) { initializationStatus: InitializationStatus ->
            val statusBuilder = StringBuilder()
            Log.d(TAG, "initAdmob: AdMob initialization complete")
            // Builds one log line per adapter with description, state and latency; adapters whose
            // status is null are skipped.
            val statusMap = initializationStatus.adapterStatusMap
            for (adapter in statusMap.keys) {
                val status = statusMap[adapter]
                if(status == null)
                {
                    continue
                }
                statusBuilder.append("Adapter:").append(adapter).append(", status: ")
                    .append(status.description).append(" state: ")
                    .append(status.initializationState.toString()).append(" latency : ")
                    .append(status.latency).append('\n')
            }
            Log.d(TAG, "initAdmob: AdMob initialization complete. Adapter Statuses: $statusBuilder")
            // The flag is set before listeners run, so a listener that queries
            // isMediationInitiated sees true.
            mMediationInitiated = true
            mMediationInitListeners.forEach { listener -> listener.onMediationInit() }
        }
    }

    /**
     * Stores the new consent, always refreshes the global request configuration, then forwards
     * consent only when the yes/no outcome differs from the last forwarded one.
     */
    private fun setConsent(context: Context, consentData: TTPConsentData, testDevices: List<String?>?) {
        mConsentData = consentData
        Log.d(
            TAG, "setConsent = " + mConsentData.getGotConsent().toString() + ", "
                    + mConsentMode
        )
        // Runs before the change check, so the child-directed, under-age and test-device settings
        // are reapplied even when consent itself is unchanged.
        setMobileAdsConfig(
            consentData.tagForChildDirectedTreatment,
            consentData.isUA,
            testDevices
        )
        // The change check and the update of mConsentMode are done under one lock so they happen
        // as one step.
        synchronized(this) {
            if (!consentChanged(mConsentMode)) {
                Log.d(
                    TAG,
                    "setConsent No need to set consent - consent has not changed."
                )
                return
            } else {
                // Example: mode NO and new data with gotConsent true makes consentChanged return
                // true, the mode becomes YES, and the consent is forwarded below.
                mConsentMode = if (consentData.getGotConsent()) ConsentGiven.YES else ConsentGiven.NO
            }
        }
        if (consentData.isUA) {
            Log.v(TAG, "addExtrasToRequest tag_for_under_age_of_consent - YES")
        }
        Log.v(
            TAG, "addExtrasToRequest tagForChildDirectedTreatment " + if (consentData.tagForChildDirectedTreatment) "YES" else "NO"
        )
        mForwardConsent.setConsent(context, consentData)
    }

    /**
     * True when nothing has been forwarded yet or the stored mode disagrees with mConsentData's
     * gotConsent; YES with gotConsent false returns true, YES with gotConsent true returns false.
     */
    private fun consentChanged(consentGiven: ConsentGiven): Boolean {
        return consentGiven == ConsentGiven.UNKNOWN || consentGiven == ConsentGiven.YES && !mConsentData.getGotConsent()
                || consentGiven == ConsentGiven.NO && mConsentData.getGotConsent()
    }


    private fun setMobileAdsConfig(
        tagForChildDirectedTreatment: Boolean,
        isUA: Boolean,
        testDevices: List<String?>?
    ) {
        // Copies the current global request configuration and overrides child-directed,
        // under-age-of-consent and test device ids, mapping true to 1 and false to 0.
        val config = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(if (tagForChildDirectedTreatment) 1 else 0)
            .setTagForUnderAgeOfConsent(if (isUA) 1 else 0)
            .setTestDeviceIds(testDevices)
            .build()
        MobileAds.setRequestConfiguration(config)

    }

    /**
     * Adds a network extras bundle only without consent: key rdp in a CCPA jurisdiction, otherwise
     * npa, set to 1. For example, gotConsent false with isCcpaJurisdiction true attaches {rdp: 1};
     * gotConsent true yields a plain request.
     */
    override fun createAdRequestWithExtras(gotConsent: Boolean): AdRequest {
        val builder = AdRequest.Builder()
        val privacyKey = if(mConsentData.isCcpaJurisdiction) "rdp" else "npa"
        var extras: Bundle? = null
        if (!gotConsent) {
            extras = Bundle()
            Log.v(TAG, "addExtrasToRequest $privacyKey - 1")
            extras.putString(privacyKey, "1")
        }
        if (extras != null) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    override fun createAdRequestWithExtras(): AdRequest {
        // Uses the consent of the last setConsent snapshot.
        return createAdRequestWithExtras(mConsentData.getGotConsent())
    }

    override fun sendAdRequestEvent(adType: TTPAdType) {
        try {
            val eventParams = JSONObject()
            eventParams.put("adType", TTPAdProviderUtils.adShowAdType(adType))
            // Nothing is logged when analytics is null.
            mAnalytics?.logEvent(4L, "adRequest", eventParams, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdRequestEvent to log rewarded video. exception -$e")
            e.printStackTrace()
        }
    }


    override fun logAnalytics(type: String, additionalInfo: JSONObject?) {
        try {
            // Copies additionalInfo by re-parsing its string form, so adding location leaves the
            // caller's object untouched; every type except Banner Ad Request gets location NA.
            val json = if (additionalInfo != null) JSONObject(additionalInfo.toString()) else JSONObject()
            if (type != "Banner Ad Request") {
                json.put("location", "NA")
            }
            mAnalytics?.logEvent(1L, type, json, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun sendAdReadyEvent(
        isReady: Boolean,
        adNetwork: String,
        adType: TTPAdType,
        responseInfo: ResponseInfo?
    ) {
        try {
            // Starts from mediation params that default to NA when responseInfo or its fields are
            // missing, then adds network, type and readiness.
            val params = TTPAdProviderUtils.createParamsForEventFromResponse(responseInfo)
            params.put("adProvider", adNetwork)
            params.put("adType", TTPAdProviderUtils.adShowAdType(adType))
            params.put("isReady", isReady)
            mAnalytics?.logEvent(4L, "adIsReady", params, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create sendAdReadyEvent. exception -$e")
            e.printStackTrace()
        }
    }

    override fun sendAdLoadedInfo(
        adType: TTPAdType,
        adapterResponseInfoList: MutableList<Pair<String, Long>>?
    ) {
        // A null adapter list sends the empty variant; a non-null list, even an empty one, goes to
        // sendAdLoadedInfo.
        if (adapterResponseInfoList == null) {
            TTPUtils.sendEmptyAdLoadedInfo(
                TTPAdProviderUtils.adShowAdType(adType),
                mAnalytics
            )
        } else {
            TTPUtils.sendAdLoadedInfo(
                TTPAdProviderUtils.adShowAdType(adType),
               adapterResponseInfoList,
                mAnalytics
            )
        }

    }

    // Private Functions

    private fun setGlobalConsentFlags() {
        // Uses the privacy map, or an empty map when there is no privacy service, and applies it
        // with the stored test devices against the current activity.
        var consentMap = HashMap<String, Any>()
        if (mPrivacySettings != null) {
            consentMap = mPrivacySettings.privacyMap
        }
        val consentData = TTPConsentData(consentMap)
        val activity = mAppInfo.activity
        setConsent(activity, consentData, mTestDevices)
    }


    override fun createILRDData(adValue:AdValue):TTPILRDData
    {
        // Revenue is converted from micros and capped: 1,200,000 micros becomes 1.2 and then 0.5,
        // while 250,000 becomes 0.25. Currency code and precision type pass through unchanged.
        return TTPILRDData(TTPAdProviderUtils.getNormalizedRevenueValueFromMicros(adValue.valueMicros),adValue.currencyCode,adValue.precisionType)
    }

    // TTPMediation Interface
    override fun register(mediationListener: TTPMediationListener) {
        // Duplicates are not filtered, so a listener added twice is notified twice; one added
        // after initialization completes is not called until the next completion, and
        // isMediationInitiated tells whether it has already happened.
        mMediationInitListeners.add(mediationListener)
    }

    override fun isMediationInitiated(): Boolean {
        return mMediationInitiated
    }


    // TTPService Interface
    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("4.4.0.7.1")
    }

    override fun canCacheWithoutKey(): Boolean {
        return false
    }

    override fun shouldCacheOnShow(): Boolean {
        return true
    }

    // TTPAdProvider Interface

    override fun getNewInterstitialAdProvider(): TTPInterstitialsProvider {
        // Returns a fresh instance on each call, unlike the banner, app-open and
        // rewarded-interstitial getters, which return the instances built in init.
        return AdmobInterstitialsProvider(mServiceMap, this)
    }

    override fun getRewardedInterstitialsProvider(): TTPRewardedInterstitialsProvider {
        return mRewardedInterstitialsProvider
    }

    override fun getAppOpenProvider(): TTPAppOpenProvider {
        return mAppOpenProvider
    }

    override fun getBannersAdProvider(): TTPBannersAdProvider {
        return mBannersProvider
    }

    override fun getNewRewardedAdsProvider(): TTPRewardedAdsProvider {
        // Also a fresh instance on each call.
        return AdmobRewardedAdsProvider(mServiceMap, this)
    }

}
