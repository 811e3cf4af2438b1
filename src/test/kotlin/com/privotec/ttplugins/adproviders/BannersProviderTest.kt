/*
 * Drives the banners provider through TestHost. The banners helper sets the listener, the ad key
 * and the sizes, then calls initBanners, which is the order a banner needs before requestBanner.
 * Each check then reads the recorded callbacks or the analytics events by name. Screen qualifiers
 * set through Config decide which house size and which adaptive size calculateBannerSizes picks.
 */
package com.privotec.ttplugins.adproviders

import android.util.Pair
import com.google.android.gms.ads.AdView
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPBannersAdProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BannersProviderTest {
    /**
     * A new host is built for each test instance, and host.start is called inside banners.
     */
    private val host = TestHost()
    private val calls = mutableListOf<String>()

    private fun banners(adKey: String, landscape: Boolean = false): TTPBannersAdProvider {
        val banners = host.start().bannersAdProvider
        banners.setListener(recording(calls))
        banners.setAdKey(adKey)
        banners.calculateBannerSizes(landscape)
        banners.initBanners()
        return banners
    }

    private fun count(name: String) = host.named(name).size

    @Test
    fun bannerLoadsShowsIsClickedAndFollowsTheApp() {
        val banners = banners(IRONSOURCE_UNIT)
        banners.requestBanner()
        idle()
        // A load alone logs no impression; the impression waits for notifyShow.
        assertEquals(0, count("Banner Ad Impression"))
        banners.notifyShow()
        banners.adView!!.performClick()
        // Two clicks still log a single Banner Ad Click.
        banners.adView!!.performClick()

        assertEquals(listOf("onAdLoaded(admob-ironsource)", "onAdImpression()"), calls.take(2))
        assertEquals(listOf("onAdClicked()", "onAdOpened()", "onAdClosed()"), calls.takeLast(3))
        assertFalse(host.named("Banner Ad Request").single().params.has("location"))
        assertEquals("admob-ironsource", host.named("Banner Ad Impression").single().params.get("adProvider"))
        assertEquals(1, count("Banner Ad Click"))
        assertEquals(true, host.named("adIsReady").single().params.get("isReady"))
        assertEquals(Pair(320, 50), banners.houseAdsBannerSize)
        // At Robolectric's default mdpi density one dp is one pixel, so the 50 dp house height is
        // 50 px.
        assertEquals(50, banners.heightInPixels)

        host.lifeCycle.onPaused()
        assertTrue((banners.adView as AdView).isPaused)
        host.lifeCycle.onResume(TTPSessionMgr.SessionState.RESUMED_SESSION)
        assertFalse((banners.adView as AdView).isPaused)
    }

    @Test
    fun impressionAndClickAreLoggedOncePerLoadInEitherOrder() {
        val banners = banners(IRONSOURCE_UNIT)
        // notifyShow comes before the load and again after it, yet the impression is logged once,
        // at the point where both have happened.
        banners.notifyShow()
        banners.requestBanner()
        idle()
        banners.notifyShow()
        assertEquals(1, count("Banner Ad Impression"))
        banners.adView!!.performClick()

        // notifyHide and a new request start a fresh load, so its click, this time before
        // notifyShow, and its impression are each logged again, giving two of each.
        banners.notifyHide()
        banners.requestBanner()
        idle()
        banners.adView!!.performClick()
        banners.notifyShow()
        assertEquals(2, count("Banner Ad Impression"))
        assertEquals(2, count("Banner Ad Click"))
    }

    @Test
    fun failedBannerLoadIsReported() {
        // With no fill, onAdFailedToLoad is the only callback and adIsReady is false; notifyShow
        // then logs no impression.
        val banners = banners(NO_FILL_UNIT)
        banners.requestBanner()
        idle()
        banners.notifyShow()

        assertEquals(listOf("onAdFailedToLoad(No fill)"), calls)
        assertEquals(false, host.named("adIsReady").single().params.get("isReady"))
        assertEquals(0, count("Banner Ad Impression"))
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp-xhdpi")
    fun sizesUseTheLadderInDpAndAdaptiveSizesInPixels() {
        // Landscape counts 70% of the long side: 700 dp is short of a leaderboard.
        val landscape = banners(ADMOB_UNIT, landscape = true)
        // xhdpi is twice mdpi, so the 60 dp height of the 468 by 60 size is 120 px.
        assertEquals(Pair(468, 60), landscape.houseAdsBannerSize)
        assertEquals(Pair(468, 60), landscape.realBannerSize)
        assertEquals(120, landscape.heightInPixels)

        // Portrait: the short side picks the house size; the real one is adaptive, in pixels.
        landscape.calculateBannerSizes(false)
        assertEquals(Pair(468, 60), landscape.houseAdsBannerSize)
        // The portrait adaptive size is in pixels: a 600 dp width times 2 is 1200, and 150 px is
        // 75 dp.
        assertEquals(Pair(1200, 150), landscape.realBannerSize)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun wideScreensGetTheLeaderboard() {
        // 70% of 1280 dp is 896 dp, which is at least 728, so the leaderboard fits.
        assertEquals(Pair(728, 90), banners(ADMOB_UNIT, landscape = true).houseAdsBannerSize)
    }
}
