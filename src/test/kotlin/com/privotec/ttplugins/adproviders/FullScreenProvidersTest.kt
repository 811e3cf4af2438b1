/*
 * Runs the four full-screen formats, interstitial, rewarded, rewarded interstitial and app open,
 * from one started provider. Each test sets a recording listener, loads a unit named by a shared
 * constant and idles the main looper so the load result arrives. It then shows the ad and checks
 * the callbacks, the analytics events TestHost kept and loaded. show runs its callbacks at once,
 * and the ad is dropped once it is dismissed or fails to show.
 */
package com.privotec.ttplugins.adproviders

import android.content.Context
import android.net.ConnectivityManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.StandInAdUnits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenProvidersTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host and provider, and
     * these four providers start empty.
     */
    private val host = TestHost()
    private val provider = host.start()
    private val calls = mutableListOf<String>()
    private val interstitials = provider.newInterstitialAdProvider
    private val rewarded = provider.newRewardedAdsProvider
    private val rewardedInterstitials = provider.rewardedInterstitialsProvider
    private val appOpen = provider.appOpenProvider

    /**
     * The order in which every shown ad reports: shown, then impression, then the ILRD payload;
     * precision 3 is PRECISE in convertPrecisionType.
     */
    private val shownCallbacks = listOf("onAdShown(admob-ironsource)", "onAdImpression(admob-ironsource)",
        """onILRD({"network":"admob-ironsource","revenue":0.5,"currency":"USD","precision":3})""")

    private fun loadedFormats() = listOf(interstitials.loaded(), rewarded.loaded(), rewardedInterstitials.loaded(), appOpen.loaded())

    @Test
    fun interstitialLoadsShowsAndIsClearedOnDismiss() {
        interstitials.setListener(recording(calls))
        interstitials.loadAd(IRONSOURCE_UNIT)
        idle()

        assertTrue(interstitials.loaded())
        assertEquals("admob-ironsource", interstitials.adNetwork)
        // The adapters array lists the single adapter in the response.
        val adapters = host.named("adLoadedInfo").last().params.getJSONArray("adapters")
        assertEquals(IRONSOURCE_ADAPTER, adapters.getJSONObject(0).get("adapter"))
        assertEquals(1, adapters.length())
        assertEquals(true, host.named("adIsReady").last().params.get("isReady"))
        assertEquals("INTERSTITIAL", host.named("adRequest").last().params.get("adType"))

        interstitials.show("level_end")
        assertEquals(listOf("onAdLoaded(admob-ironsource)") + shownCallbacks + "onAdClosed(admob-ironsource)", calls)
        assertEquals("level_end", host.named("adShow").last().params.get("location"))
        // After onAdClosed the ad is released, so loaded is false.
        assertFalse(interstitials.loaded())
    }

    @Test
    fun rewardedAdGrantsTheReward() {
        rewarded.setListener(recording(calls))
        rewarded.loadAd(ADMOB_UNIT)
        idle()
        rewarded.show("shop")

        assertEquals("onAdLoaded(admob-admob)", calls.first())
        assertTrue("onUserEarnedReward(10, coins, admob-admob)" in calls)
        assertEquals("onAdClosed(admob-admob)", calls.last())
        // show keeps its location in adShowEventParameters, where later events read it.
        assertEquals("shop", rewarded.adShowEventParameters.get("location"))
        assertFalse(rewarded.loaded())
    }

    @Test
    fun rewardedInterstitialGrantsTheReward() {
        rewardedInterstitials.setListener(recording(calls))
        rewardedInterstitials.loadAd(ADMOB_UNIT)
        idle()
        assertTrue(rewardedInterstitials.loaded())
        rewardedInterstitials.show("bonus")

        assertEquals("onAdLoaded(admob-admob)", calls.first())
        assertTrue("onUserEarnedReward(10, coins, admob-admob)" in calls)
        assertEquals("onAdClosed(admob-admob)", calls.last())
        assertFalse(rewardedInterstitials.loaded())
    }

    @Test
    fun appOpenAdLoadsWithItsOwnConsentFlagAndShows() {
        appOpen.setListener(recording(calls))
        // The third argument false is the consent flag, so the last request's AdMob extras carry
        // npa "1".
        appOpen.loadAd(IRONSOURCE_UNIT, true, false)
        idle()
        assertEquals("1", StandInAdUnits.getLastRequest().getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
        appOpen.show()

        assertEquals(listOf("onAdLoaded(admob-ironsource)") + shownCallbacks + "onAdClosed(admob-ironsource)", calls)
        assertFalse(appOpen.loaded())
    }

    @Test
    fun failedLoadsReportAnUnknownNetwork() {
        interstitials.setListener(recording(calls))
        appOpen.setListener(recording(calls))
        // App open loads take two more flags, so a lambda fits them to the same one-argument shape
        // as the other formats.
        val loads = listOf<(String) -> Unit>(interstitials::loadAd, rewarded::loadAd, rewardedInterstitials::loadAd,
            { appOpen.loadAd(it, false, true) })

        for (unit in listOf(MALFORMED_UNIT, NO_FILL_UNIT)) {
            // Events are cleared for each unit, so each pass checks only its own four loads.
            host.events.clear()
            loads.forEach { it(unit) }
            idle()
            // No response info means no adapter list; a response without fill lists none.
            assertEquals(List(4) { unit == NO_FILL_UNIT }, host.named("adLoadedInfo").map { it.params.has("adapters") })
            assertEquals(List(4) { false }, host.named("adIsReady").map { it.params.get("isReady") })
        }
        // Only interstitials and appOpen have listeners, and their failure callbacks take the
        // message and the network in opposite orders, which gives the two shapes.
        assertEquals(listOf("onAdFailedToLoad(No fill, admob-unknown)", "onAdFailedToLoad(admob-unknown, No fill)"), calls.takeLast(2))
        assertEquals(List(4) { false }, loadedFormats())
        assertEquals(listOf("admob-unknown"), listOf(interstitials.adNetwork, rewarded.adNetwork,
            rewardedInterstitials.adNetwork, appOpen.adNetwork).distinct())
    }

    @Test
    fun aFailedShowClearsTheAdOfEachFormat() {
        interstitials.setListener(recording(calls))
        listOf(interstitials::loadAd, rewarded::loadAd, rewardedInterstitials::loadAd).forEach { it(IRONSOURCE_UNIT) }
        appOpen.loadAd(IRONSOURCE_UNIT, false, true)
        idle()
        // Pausing the activity takes the app out of the foreground, so every show fails and each
        // format drops its ad; only the interstitial listener records the failure.
        host.activityController.pause()
        interstitials.show("level_end")
        rewarded.show("shop")
        rewardedInterstitials.show("bonus")
        appOpen.show()

        assertEquals("onAdFailedToShow(The app is not in the foreground)", calls.last())
        assertEquals(List(4) { false }, loadedFormats())
    }

    @Test
    fun showWithNothingLoadedOnlyStoresTheLocation() {
        interstitials.setListener(recording(calls))
        // With nothing loaded, show calls no listener method.
        interstitials.show("menu")
        assertTrue(calls.isEmpty())
        assertEquals("menu", interstitials.adShowEventParameters.get("location"))
    }

    @Test
    fun ironSourceAndAdColonyNeedAConnection() {
        val connectivity = host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ironSource = provider.newInterstitialAdProvider
        val admob = provider.newInterstitialAdProvider
        ironSource.loadAd(IRONSOURCE_UNIT)
        admob.loadAd(ADMOB_UNIT)
        idle()
        assertTrue(ironSource.canShowWithoutInternetConnection())

        // With no active network the ironSource ad can no longer be shown, while the AdMob one
        // still can.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(ironSource.canShowWithoutInternetConnection())
        assertTrue(admob.canShowWithoutInternetConnection())
    }
}
