/*
 * Gives tests a host whose analytics, AppsFlyer and privacy services record every call. It also
 * provides a resumed Robolectric activity and a service map holding those services, which start
 * hands to a new TTPAdProviderImpl. The init block registers IRONSOURCE_UNIT and ADMOB_UNIT in the
 * static StandInAdUnits registry. NO_FILL_UNIT is not registered, and MALFORMED_UNIT lacks the ad
 * unit id form, so loads of these two fail.
 */
package com.privotec.ttplugins.adproviders

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.StandInAdUnits
import com.google.android.gms.ads.rewarded.RewardItem
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

const val IRONSOURCE_UNIT = "ca-app-pub-1/1"
const val ADMOB_UNIT = "ca-app-pub-1/2"
const val NO_FILL_UNIT = "ca-app-pub-1/404"
const val MALFORMED_UNIT = "banner-unit"
const val IRONSOURCE_ADAPTER = "com.google.ads.mediation.ironsource.IronSourceMediationAdapter"

class Event(val type: Long, val name: String, val params: JSONObject)

/** The host's services, recording what the plug-in tells them. */
class TestHost(
    consent: ConsentType = ConsentType.PERSONALIZED,
    privacyMap: HashMap<String, Any> = hashMapOf("gotConsent" to true),
    withPrivacy: Boolean = true
) : Analytics, AppsFlyer, PrivacySettings {
    /**
     * These lists grow in call order and are never cleared, so a test sees everything recorded
     * since this host was built.
     */
    val events = mutableListOf<Event>()
    val revenue = mutableListOf<Float>()
    val appsFlyerReports = mutableListOf<String>()
    private val consentListeners = mutableListOf<PrivacySettings.Listener>()
    private var mConsent = consent
    private var mPrivacyMap = privacyMap

    /**
     * setup() takes the activity through create, start and resume, so it counts as resumed and
     * full-screen ads can show on it.
     */
    val activityController = Robolectric.buildActivity(Activity::class.java).setup()
    val activity: Activity = activityController.get()
    val lifeCycle = TTPAppLifeCycleMgr()
    val serviceMap = TTPServiceManager.ServiceMap().apply {
        put(TTPAppInfo::class.java, TTPAppInfo(activity))
        put(TTPConfiguration::class.java, TTPConfiguration(JSONObject("""{"additionalConfig":{"debugEvents":true}}""")))
        put(TTPAppLifeCycleMgr::class.java, lifeCycle)
        put(TTPSessionMgr::class.java, TTPSessionMgr())
        put(Analytics::class.java, this@TestHost)
        put(AppsFlyer::class.java, this@TestHost)
        // With withPrivacy false the map has no PrivacySettings entry, so a test can run a host
        // without that service.
        if (withPrivacy) put(PrivacySettings::class.java, this@TestHost)
    }

    init {
        // The registry is static and outlives this host. On an empty registry the instance ids
        // come out as "1" and "2", since each is the registry size plus one. 750000 micros is 0.75
        // USD.
        StandInAdUnits.fill(IRONSOURCE_UNIT, IRONSOURCE_ADAPTER, "ironSource", AdValue(AdValue.PrecisionType.PRECISE, "USD", 750000))
        StandInAdUnits.fill(ADMOB_UNIT, "com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network",
            AdValue(AdValue.PrecisionType.ESTIMATED, "EUR", 250000), RewardItem(10, "coins"))
    }

    fun start(globalConfig: JSONObject? = null) = TTPAdProviderImpl(serviceMap, globalConfig)

    fun named(name: String) = events.filter { it.name == name }

    fun answer(consent: ConsentType, privacyMap: HashMap<String, Any>) {
        mConsent = consent
        mPrivacyMap = privacyMap
        // State is replaced before listeners are told, so a listener that reads getConsent or
        // getPrivacyMap sees the new values; idle then runs whatever was posted to the main
        // looper.
        consentListeners.forEach { it.onConsentUpdate() }
        idle()
    }

    override fun logEvent(targets: Long, eventName: String, params: JSONObject, timed: Boolean) {
        events.add(Event(targets, eventName, params))
    }

    /**
     * timed and internal are dropped, so both overloads record the same Event.
     */
    override fun logEvent(targets: Long, eventName: String, params: JSONObject, timed: Boolean, internal: Boolean) =
        logEvent(targets, eventName, params, timed)

    override fun accumulateRevenue(revenue: Float) {
        this.revenue.add(revenue)
    }

    override fun reportAdView(revenue: Float, currency: String, adType: String) {
        appsFlyerReports.add("$revenue $currency $adType")
    }

    override fun addListener(listener: PrivacySettings.Listener) {
        consentListeners.add(listener)
    }

    override fun getConsent() = mConsent
    override fun getPrivacyMap() = mPrivacyMap
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A listener of any listener interface that records each callback as "name(arg, ...)". */
inline fun <reified T> recording(calls: MutableList<String>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        calls.add("${method.name}(${args?.joinToString() ?: ""})")
        // Every proxied call returns null. A method with a primitive return type, hashCode
        // included, therefore throws NullPointerException on unboxing. A call with no arguments is
        // recorded as "name()".
        null
    } as T
