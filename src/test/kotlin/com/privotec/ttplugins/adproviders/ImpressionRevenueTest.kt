/*
 * Follows one paid ad event to every place it is reported: AppsFlyer, the accumulated revenue, two
 * adShow events, the custom_ad_impression event and the listener's ILRD callback. It also pins the
 * helpers in TTPAdProviderUtils and TTPImpressionHandler that turn micros into revenue, precision
 * numbers into names and ad types into their names, and that fill missing response data with NA.
 */
package com.privotec.ttplugins.adproviders

import com.google.android.gms.ads.AdValue
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImpressionRevenueTest {
    private val host = TestHost()
    private val provider = host.start()

    @Test
    fun paidEventIsReportedEverywhere() {
        val calls = mutableListOf<String>()
        val rewarded = provider.newRewardedAdsProvider
        rewarded.setListener(recording(calls))
        rewarded.loadAd(ADMOB_UNIT)
        idle()
        rewarded.show("shop")

        // The AppsFlyer entry is revenue, currency and the short type name, which is rv for
        // rewarded.
        assertEquals(listOf("0.25 EUR rv"), host.appsFlyerReports)
        assertEquals(listOf(0.25f), host.revenue)
        // Revenue and precision go out as two adShow events of different types, 4 and 2, and only
        // the second one carries the location.
        val (revenueEvent, precisionEvent) = host.named("adShow")
        assertEquals(4L, revenueEvent.type)
        assertEquals(0.25, revenueEvent.params.getDouble("ilrd_publisher_revenue"), 1e-6)
        assertFalse(revenueEvent.params.has("ilrd_precision"))
        assertEquals(2L, precisionEvent.type)
        assertEquals("ESTIMATED", precisionEvent.params.get("ilrd_precision"))
        assertFalse(precisionEvent.params.has("ilrd_publisher_revenue"))
        assertEquals("shop", precisionEvent.params.get("location"))
        assertEquals("""{"value":0.25,"currency":"EUR","ad_format":"RewardedVideo","ad_platform":"admob","ad_source":"admob-admob","ad_unit_name":"NA"}""",
            host.named("custom_ad_impression").single().params.toString())
        // Precision 1 is ESTIMATED, which matches the precision event.
        assertEquals("""onILRD({"network":"admob-admob","revenue":0.25,"currency":"EUR","precision":1})""",
            calls.single { it.startsWith("onILRD") })
    }

    @Test
    fun revenueIsConvertedFromMicrosAndCapped() {
        // Micros are divided by 1,000,000: 250000 gives 0.25 and 500000 gives 0.5.
        assertEquals(0.25f, TTPAdProviderUtils.getNormalizedRevenueValueFromMicros(250000))
        assertEquals(0.5f, TTPAdProviderUtils.getNormalizedRevenueValueFromMicros(500000))
        // 750000 micros would be 0.75, but createILRDData caps the revenue at 0.5.
        assertEquals(0.5f, provider.createILRDData(AdValue(AdValue.PrecisionType.PRECISE, "USD", 750000)).revenue)
        // A negative value passes through getNormalizedRevenueValue unchanged.
        assertEquals(-0.75f, TTPAdProviderUtils.getNormalizedRevenueValue(-0.75f))
        // Numbers outside 0 to 3 fall back to UNKNOWN.
        assertEquals(listOf("UNKNOWN", "ESTIMATED", "PUBLISHER_PROVIDED", "PRECISE", "UNKNOWN"),
            listOf(0, 1, 2, 3, 7).map { TTPAdProviderUtils.convertPrecisionType(it) })
    }

    @Test
    fun eachAdTypeHasItsNames() {
        for ((type, names) in mapOf(
            TTPAdType.BANNERS to listOf("BANNERS", "banners", "Banner"),
            TTPAdType.INTERSTITIALS to listOf("INTERSTITIAL", "interstitial", "Interstitial"),
            TTPAdType.REWARDED_ADS to listOf("REWARDED_VIDEO", "rv", "RewardedVideo"),
            TTPAdType.REWARDED_INTERSTITIAL to listOf("REWARDED_INTERSTITIAL", "rewardedinter", "rewardedinter"),
            TTPAdType.APP_OPEN to listOf("APP_OPEN", "appopen", "appopen"))) {
            host.appsFlyerReports.clear()
            // Each pass handles one impression with no response, then compares the name from
            // adShowAdType, the third word of the AppsFlyer report and the logged ad_format.
            TTPImpressionHandler(host.serviceMap, type).handleImpression(false, TTPILRDData(0.1f, "USD", 3), null)
            assertEquals(names, listOf(TTPAdProviderUtils.adShowAdType(type), host.appsFlyerReports.single().split(" ")[2],
                host.events.last().params.get("ad_format")))
        }
        // Each provider builds its events for its own type.
        val providers = listOf(provider.bannersAdProvider.createFirebaseAdImpressionEvent(),
            provider.newInterstitialAdProvider.createFirebaseAdImpressionEvent()!!,
            provider.newRewardedAdsProvider.createFirebaseAdImpressionEvent(),
            provider.rewardedInterstitialsProvider.createFirebaseAdImpressionEvent(),
            provider.appOpenProvider.createFirebaseAdImpressionEvent())
        assertEquals(listOf("Banner", "Interstitial", "RewardedVideo", "rewardedinter", "appopen"), providers.map { it.get("ad_format") })
        assertEquals("APP_OPEN", provider.appOpenProvider.adShowEventParameters.get("adType"))
    }

    @Test
    fun missingResponseDataFallsBackToNA() {
        // With no response, every mediation field falls back to NA.
        assertEquals("""{"mediation_instance_id":"NA","mediation_group_name":"NA","mediation_ab_test":"NA","mediation_ab_variant":"NA"}""",
            TTPAdProviderUtils.createParamsForEventFromResponse(null).toString())
        val handler = TTPImpressionHandler(host.serviceMap, TTPAdType.INTERSTITIALS)
        val adShow = handler.getAdShowEventParameters(false, null)
        // With no response and no location, the adShow parameters read admob-unknown and NA, and
        // sessionIndex is 1.
        assertEquals(listOf("admob-unknown", "NA", 1), listOf(adShow.get("adProvider"), adShow.get("location"), adShow.get("sessionIndex")))
        val impression = handler.createFirebaseAdImpressionEvent(null, null)
        assertEquals(listOf("NA", "NA", "admob-unknown"), listOf(impression.get("value"), impression.get("currency"), impression.get("ad_source")))
        assertEquals("admob-unknown", handler.createILRDParametersForUnity(TTPILRDData(0.1f, "USD", 0), null).get("network"))
    }
}
