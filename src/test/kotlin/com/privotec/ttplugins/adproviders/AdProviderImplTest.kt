/*
 * Checks how TTPAdProviderImpl starts and follows consent, with TestHost supplying the services. A
 * test starts the provider, registers a listener that records each callback as a name(args)
 * string, idles the main looper, then reads MobileAds' request configuration, IronSource's state
 * and the analytics events TestHost keeps. TestHost.answer plays the privacy service replying, and
 * that reply is what holds mediation back or lets it start.
 */
package com.privotec.ttplugins.adproviders

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.ironsource.mediationsdk.IronSource
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdProviderImplTest {

    @Test
    fun startInitialisesMediationWithTheTestDevices() {
        val provider = TestHost().start(JSONObject("""{"testDevices":["DEVICE-A","DEVICE-B"]}"""))
        val calls = mutableListOf<String>()
        provider.register(recording(calls))
        idle()

        assertEquals(listOf("onMediationInit()"), calls)
        assertTrue(provider.isMediationInitiated)
        assertEquals(listOf("DEVICE-A", "DEVICE-B"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertEquals("4.4.0.7.1", provider.serviceVersion)
        assertFalse(provider.canCacheWithoutKey())
        assertTrue(provider.shouldCacheOnShow())
    }

    @Test
    fun mediationWaitsForConsentAndNotifiesOnEveryUpdate() {
        val host = TestHost(ConsentType.UNKNOWN, hashMapOf())
        val provider = host.start()
        val calls = mutableListOf<String>()
        provider.register(recording(calls))
        idle()
        // UNKNOWN consent with an empty map keeps mediation from starting, and the listener hears
        // nothing.
        assertFalse(provider.isMediationInitiated)
        assertTrue(calls.isEmpty())

        // No idle is needed after an answer: isMediationInitiated is already true when answer
        // returns.
        host.answer(ConsentType.PERSONALIZED, hashMapOf("gotConsent" to true))
        assertTrue(provider.isMediationInitiated)
        host.answer(ConsentType.NON_PERSONALIZED, hashMapOf("gotConsent" to false))
        // Each answer brings another onMediationInit, so two answers give two recorded calls.
        assertEquals(2, calls.size)

        // Without a privacy service, mediation starts at once.
        val alone = TestHost(withPrivacy = false).start()
        idle()
        assertTrue(alone.isMediationInitiated)
    }

    @Test
    fun consentSetsTheRequestTagsExtrasAndForwardsIt() {
        // gotConsent false yields the npa extra "1" and IronSource consent false; with the
        // child-directed and isUA flags both set, both request tags read 1.
        val host = TestHost(privacyMap = hashMapOf("gotConsent" to false, "tagForChildDirectedTreatment" to true, "isUA" to true))
        val provider = host.start()
        idle()

        val config = MobileAds.getRequestConfiguration()
        assertEquals(1, config.tagForChildDirectedTreatment)
        assertEquals(1, config.tagForUnderAgeOfConsent)
        assertEquals("1", provider.createAdRequestWithExtras().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
        assertEquals(false, IronSource.getConsent())
        assertEquals(false, host.named("forwardConsent").single().params.get("ironsource_consent"))
    }

    @Test
    fun requestExtrasFollowConsentAndJurisdiction() {
        // Under CCPA without consent, the AdMob extras carry rdp "1" and no npa, and IronSource
        // gets do_not_sell "true", the reverse of gotConsent.
        val host = TestHost(privacyMap = hashMapOf("gotConsent" to false, "isCcpaJurisdiction" to true))
        val ccpa = host.start()
        idle()
        val extras = ccpa.createAdRequestWithExtras().getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("1", extras.getString("rdp"))
        assertNull(extras.getString("npa"))
        assertEquals("true", IronSource.getMetaData("do_not_sell"))
        // Passing true to createAdRequestWithExtras leaves the request with no AdMob extras bundle
        // at all.
        assertNull(ccpa.createAdRequestWithExtras(true).getNetworkExtrasBundle(AdMobAdapter::class.java))

        // A consent value that is not a Boolean reads as no consent.
        val notBoolean = TestHost(privacyMap = hashMapOf("gotConsent" to "true")).start()
        idle()
        assertEquals("1", notBoolean.createAdRequestWithExtras().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
    }

    @Test
    fun consentIsForwardedOnlyWhenItsModeChanges() {
        val host = TestHost(ConsentType.UNKNOWN, hashMapOf())
        host.start()
        // The second PERSONALIZED answer changes only the map, so no second forwardConsent event
        // is logged.
        host.answer(ConsentType.PERSONALIZED, hashMapOf("gotConsent" to true))
        host.answer(ConsentType.PERSONALIZED, hashMapOf("gotConsent" to true, "tagForChildDirectedTreatment" to true))
        assertEquals(1, host.named("forwardConsent").size)
        // The request configuration is still rewritten.
        assertEquals(1, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)

        // Moving to NON_PERSONALIZED and back forwards twice more, which gives the consents true,
        // false, true.
        host.answer(ConsentType.NON_PERSONALIZED, hashMapOf("gotConsent" to false))
        host.answer(ConsentType.PERSONALIZED, hashMapOf("gotConsent" to true))
        assertEquals(listOf(true, false, true), host.named("forwardConsent").map { it.params.get("ironsource_consent") })
    }

    @Test
    fun logAnalyticsAddsLocationExceptToBannerRequests() {
        val host = TestHost()
        val provider = host.start()
        val info = JSONObject().put("adProvider", "admob-admob")
        // logAnalytics puts location NA on a copy, so the caller's JSONObject is left unchanged.
        provider.logAnalytics("Banner Ad Click", info)
        // A null params object is accepted; Banner Ad Request is logged with type 1 and no
        // location.
        provider.logAnalytics("Banner Ad Request", null)

        assertEquals("""{"adProvider":"admob-admob","location":"NA"}""", host.named("Banner Ad Click").single().params.toString())
        assertFalse(info.has("location"))
        assertEquals(1L, host.named("Banner Ad Request").single().type)
        assertFalse(host.named("Banner Ad Request").single().params.has("location"))
    }

    @Test
    fun ironSourceFollowsTheAppLifecycle() {
        val host = TestHost()
        host.start()
        host.lifeCycle.onPaused()
        assertFalse(IronSource.isResumed())
        host.lifeCycle.onResume(TTPSessionMgr.SessionState.RESUMED_SESSION)
        assertTrue(IronSource.isResumed())
    }
}
