// The example of the start: it does the host's part (the plug-in framework's core, which no registry
// serves) under Robolectric, the Android host here, and prints what happens. It asserts nothing.
// Run it with: mvn -B -q test -Dtest=AdProviderExample -Dsurefire.failIfNoSpecifiedTests=false
package com.privotec.ttplugins.example

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.StandInAdUnits
import com.google.android.gms.ads.rewarded.RewardItem
import com.ironsource.mediationsdk.IronSource
import com.privotec.ttplugins.adproviders.TTPAdProviderImpl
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** A listener of any of the plug-in's listener interfaces that prints each callback. */
inline fun <reified T> printing(name: String): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        println("  $name.${method.name}(${args?.joinToString() ?: ""})")
        // Returning null answers every proxied call; listener methods declared to return Unit are
        // void on the JVM, so the null is dropped there.
        null
    } as T

/**
 * Both logEvent overloads print the same line, so the timed and internal flags never show in the
 * output, while targets is printed in brackets as it arrives.
 */
class PrintingAnalytics : Analytics {
    override fun logEvent(targets: Long, eventName: String, params: JSONObject, timed: Boolean) =
        println("  analytics[$targets] $eventName $params")

    override fun logEvent(targets: Long, eventName: String, params: JSONObject, timed: Boolean, internal: Boolean) =
        println("  analytics[$targets] $eventName $params")

    override fun accumulateRevenue(revenue: Float) = println("  analytics revenue +$revenue")
}

/**
 * Starts with consent UNKNOWN and an empty map, and changes only through answer, so the example
 * itself decides when the privacy service replies.
 */
class ExamplePrivacySettings : PrivacySettings {
    private val listeners = mutableListOf<PrivacySettings.Listener>()
    private var consent = ConsentType.UNKNOWN
    private var privacyMap = HashMap<String, Any>()

    override fun addListener(listener: PrivacySettings.Listener) { listeners.add(listener) }
    override fun getConsent(): ConsentType = consent
    override fun getPrivacyMap(): HashMap<String, Any> = privacyMap

    /**
     * Both values are replaced before any listener runs, so a listener that reads getConsent or
     * getPrivacyMap inside onConsentUpdate sees the new answer; listeners run in the order they
     * were added, once per answer.
     */
    fun answer(answer: ConsentType, map: HashMap<String, Any>) {
        consent = answer
        privacyMap = map
        listeners.forEach { it.onConsentUpdate() }
    }
}

@RunWith(RobolectricTestRunner::class)
class AdProviderExample {
    /**
     * Runs every task queued on Robolectric's main looper; load results come through it, so each
     * load below is followed by idle before its state is printed.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun step(title: String) = println("\n== $title")

    @Test
    fun run() {
        step("host: services")
        // setup takes the activity through create, start and resume, so it is in the foreground
        // when the ads are shown later.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val lifeCycle = TTPAppLifeCycleMgr()
        val privacy = ExamplePrivacySettings()
        // Each service is stored under its class and the plug-in reads them from this map, so all
        // of them are put in before TTPAdProviderImpl is built.
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.put(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.put(TTPConfiguration::class.java, TTPConfiguration(JSONObject("""{"additionalConfig":{"debugEvents":true}}""")))
        serviceMap.put(TTPAppLifeCycleMgr::class.java, lifeCycle)
        serviceMap.put(TTPSessionMgr::class.java, TTPSessionMgr())
        serviceMap.put(Analytics::class.java, PrintingAnalytics())
        // AppsFlyer is given as a lambda, so it has a single callback, printed here with revenue,
        // currency and ad type.
        serviceMap.put(AppsFlyer::class.java, AppsFlyer { revenue, currency, adType -> println("  appsflyer adView $revenue $currency $adType") })
        serviceMap.put(PrivacySettings::class.java, privacy)

        step("ad stand-in: the ad units that fill")
        val ironSource = "com.google.ads.mediation.ironsource.IronSourceMediationAdapter"
        val admob = "com.google.ads.mediation.admob.AdMobAdapter"
        // AdValue takes its amount in micros of the currency, so 120000 is 0.12 USD and 900000 is
        // 0.90 USD; the two units given a RewardItem serve the rewarded formats further down.
        StandInAdUnits.fill("ca-app-pub-1111/1001", ironSource, "ironSource", AdValue(AdValue.PrecisionType.PRECISE, "USD", 120000))
        StandInAdUnits.fill("ca-app-pub-1111/1002", admob, "AdMob Network", AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 900000), RewardItem(10, "coins"))
        StandInAdUnits.fill("ca-app-pub-1111/1003", "com.google.ads.mediation.unity.UnityMediationAdapter", "Unity Ads", AdValue(AdValue.PrecisionType.PUBLISHER_PROVIDED, "EUR", 45000), RewardItem(1, "life"))
        StandInAdUnits.fill("ca-app-pub-1111/1004", admob, "AdMob Network", AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 30000))
        StandInAdUnits.fill("ca-app-pub-1111/1005", ironSource, "ironSource", AdValue(AdValue.PrecisionType.PRECISE, "USD", 2500))

        step("start: TTPAdProviderImpl while consent is UNKNOWN")
        // The testDevices array is the list that later shows up as the request configuration's
        // test device ids.
        val adProvider = TTPAdProviderImpl(serviceMap, JSONObject("""{"testDevices":["TEST-DEVICE-1","TEST-DEVICE-2"]}"""))
        // With consent still UNKNOWN and an empty privacy map, mediation waits, as
        // AdProviderImplTest checks, so no onMediationInit is printed yet and isMediationInitiated
        // prints false.
        adProvider.register(printing("mediation"))
        idle()
        println("  version ${adProvider.serviceVersion}, mediation initiated: ${adProvider.isMediationInitiated}")
        println("  canCacheWithoutKey ${adProvider.canCacheWithoutKey()}, shouldCacheOnShow ${adProvider.shouldCacheOnShow()}")

        step("privacy service answers: consent given, not CCPA")
        // The answer reaches the provider through the listener it added, which starts mediation
        // and forwards consent: gotConsent true sets IronSource consent to true, and because
        // isCcpaJurisdiction is false no do_not_sell metadata is sent.
        privacy.answer(ConsentType.PERSONALIZED, hashMapOf("gotConsent" to true, "isCcpaJurisdiction" to false))
        idle()
        // Keys missing from the privacy map read false in TTPConsentData, so
        // tagForChildDirectedTreatment and isUA count as false for this configuration.
        val config = MobileAds.getRequestConfiguration()
        println("  mediation initiated: ${adProvider.isMediationInitiated}, IronSource consent: ${IronSource.getConsent()}")
        println("  request configuration: child-directed ${config.tagForChildDirectedTreatment}, under age ${config.tagForUnderAgeOfConsent}, test devices ${config.testDeviceIds}")

        step("interstitial")
        // Each read of newInterstitialAdProvider gives a provider with its own load, so the
        // failing loads further down leave this one untouched.
        val interstitial = adProvider.newInterstitialAdProvider
        interstitial.setListener(printing("interstitial"))
        interstitial.loadAd("ca-app-pub-1111/1001")
        idle()
        // adNetwork names the network of the loaded response; while a network connection exists,
        // canShowWithoutInternetConnection is true even for an ironSource ad.
        println("  loaded ${interstitial.loaded()}, network ${interstitial.adNetwork}, without internet ${interstitial.canShowWithoutInternetConnection()}")
        // show runs its callbacks at once, without idle, ending with onAdClosed, after which the
        // ad is dropped and loaded prints false.
        interstitial.show("level_end")
        println("  loaded after dismiss ${interstitial.loaded()}")

        step("rewarded ad")
        val rewarded = adProvider.newRewardedAdsProvider
        rewarded.setListener(printing("rewarded"))
        rewarded.loadAd("ca-app-pub-1111/1002")
        idle()
        // This unit carries a RewardItem of 10 coins, which reaches the listener as
        // onUserEarnedReward.
        rewarded.show("shop")

        step("rewarded interstitial")
        val rewardedInterstitial = adProvider.rewardedInterstitialsProvider
        rewardedInterstitial.setListener(printing("rewardedInterstitial"))
        rewardedInterstitial.loadAd("ca-app-pub-1111/1003")
        idle()
        rewardedInterstitial.show("bonus")

        step("app open ad: landscape, with consent")
        val appOpen = adProvider.appOpenProvider
        appOpen.setListener(printing("appOpen"))
        // The second argument is the landscape flag and the third the consent flag; passing false
        // as consent would put npa "1" in the request extras, as FullScreenProvidersTest checks.
        appOpen.loadAd("ca-app-pub-1111/1004", true, true)
        idle()
        appOpen.show()

        step("failed loads: a malformed ad unit id, then one that is not set up")
        val failing = adProvider.newInterstitialAdProvider
        failing.setListener(printing("interstitial"))
        // Both loads fail: the listener gets onAdFailedToLoad, and adNetwork reads admob-unknown
        // afterwards.
        failing.loadAd("not-an-ad-unit")
        idle()
        failing.loadAd("ca-app-pub-1111/9999")
        idle()
        println("  loaded ${failing.loaded()}, network ${failing.adNetwork}")

        step("banners")
        val banners = adProvider.bannersAdProvider
        banners.setListener(printing("banners"))
        banners.setAdKey("ca-app-pub-1111/1005")
        // Sizes are worked out before initBanners, with false meaning portrait; on Robolectric's
        // default screen this gives the 320 by 50 house size.
        banners.calculateBannerSizes(false)
        banners.initBanners()
        banners.requestBanner()
        idle()
        // An impression is logged once per load, and only after both the load and notifyShow have
        // happened, in either order.
        banners.notifyShow()
        println("  height ${banners.heightInPixels} px, house ad size ${banners.houseAdsBannerSize}, real size ${banners.realBannerSize}")
        // A click reports onAdClicked, onAdOpened and onAdClosed, and logs one Banner Ad Click per
        // load.
        banners.adView?.performClick()

        step("the app pauses, then resumes")
        val adView = banners.adView as AdView
        // Pausing the app pauses IronSource and the banner view; resuming with a RESUMED_SESSION
        // state undoes both.
        lifeCycle.onPaused()
        println("  IronSource resumed ${IronSource.isResumed()}, banner paused ${adView.isPaused}")
        lifeCycle.onResume(TTPSessionMgr.SessionState.RESUMED_SESSION)
        println("  IronSource resumed ${IronSource.isResumed()}, banner paused ${adView.isPaused}")
    }
}
