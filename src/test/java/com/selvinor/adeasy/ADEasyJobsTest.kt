/*
 * Robolectric tests of the ADEasy ad layer, one per feature, run against a local AdEasyServer and
 * a TestApp. They cover config and online parameters from the server, the fallback to the app's
 * configs when there is no token, no network or no server, and activities created before init
 * being replayed. They also cover splash results, MI-backed video, interstitial and banner calls,
 * and ad events kept in EventAdStore until reported. setUp resets shared SDK state through
 * AdEasyTestSupport.reset, and tearDown stops the server so no test inherits it.
 */
package com.selvinor.adeasy

import android.net.ConnectivityManager
import android.view.View
import com.selvinor.adeasy.AdEasyTestSupport.app
import com.selvinor.adeasy.AdEasyTestSupport.idle
import com.selvinor.adeasy.AdEasyTestSupport.init
import com.selvinor.adeasy.AdEasyTestSupport.miConfig
import com.selvinor.adeasy.AdEasyTestSupport.reset
import com.selvinor.adeasy.AdEasyTestSupport.setMeta
import com.selvinor.adeasy.AdEasyTestSupport.startServer
import com.selvinor.adeasy.AdEasyTestSupport.waitUntil
import com.selvinor.adeasy.base.info.config.MIConfig
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.inner.data.EventAdStore
import com.selvinor.adeasy.lib.mi.MIHandler
import com.selvinor.adeasy.server.AdEasyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** One test per feature of the ad SDK, through ADEasy as the nonogram game calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, instrumentedPackages = [TIMED_1, TIMED_2])
class ADEasyJobsTest {

    @Before
    fun setUp() = reset()

    @After
    fun tearDown() = AdEasyServer.stop()

    /**
     * AdActivity records its ad calls in calls and holds the banner and splash containers checked
     * below.
     */
    private fun activity() = Robolectric.buildActivity(AdActivity::class.java).setup().get()

    @Test
    fun initTakesServerConfigOrFallsBackToMetaData() {
        startServer()
        init()
        // The served config supplies an MIConfig for "mi", and initAfter runs once.
        assertTrue(AdConfig.adConfig.getAppConfig("mi") is MIConfig)
        assertEquals(1, app.initAfterCount)

        // Without a token, without network, or with the server down: the app's configs of the adEasyAds groups.
        app.configs = { if (it == "mi") miConfig() else null }
        AdEasyServer.stop()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetworkInfo
        for (case in listOf("noToken", "noNetwork", "serverDown")) {
            reset()
            setMeta("adEasyToken", if (case == "noToken") null else "local")
            shadowOf(cm).setActiveNetworkInfo(if (case == "noNetwork") null else network)
            ADEasy.init(app, app)
            // Without a token or network, init completes at once. With the server down, it
            // completes only after the failed request, which waitUntil waits for.
            assertEquals(case, case != "serverDown", ADEasy.isInit())
            waitUntil { ADEasy.isInit() }
            assertTrue(case, AdConfig.adConfig.getAppConfig("mi") != null)
            // The fallback yields 2, the default passed, whereas the served config gives 3.
            assertEquals(2, ADEasy.getOLParameter("rateLevel1").getInt(2))
        }
        // One initAfter from the first init plus one from each of the three fallback cases gives
        // 4.
        assertEquals(4, app.initAfterCount)
    }

    @Test
    fun onlineParametersAreServed() {
        startServer()
        init()
        // Every served value differs from the default passed, so each assert shows that the
        // server's value was read.
        assertEquals(3, ADEasy.getOLParameter("rateLevel1").getInt(2))
        assertEquals(9, ADEasy.getOLParameter("rateLevel2").getInt(8))
        assertEquals(2, ADEasy.getOLParameter("minHp").getInt(5))
        assertEquals(10, ADEasy.getOLParameter("tutorialsLevel").getInt(1))
        assertEquals(20000L, ADEasy.getOLParameter("offlineBaseTime").getLong(15000L))
        assertTrue(ADEasy.getOLParameter("nativeAdConfig").getString("").startsWith("{\"isOpen\":true"))
    }

    @Test
    fun activityBeforeInitIsParkedThenReplayed() {
        startServer()
        val a = activity()
        idle(100)
        // Before init, the activity has no video and no banner.
        assertFalse(a.adEasy.hasVideo())
        assertEquals(0, a.banner.childCount)
        init()
        idle(100)
        // The replayed onCreate loaded the ads and the replayed onResume showed the banner.
        assertEquals(1, a.calls.count { it == "init" })
        assertTrue(a.adEasy.hasVideo())
        assertEquals(1, a.banner.childCount)
        assertTrue(a.calls.contains("show:banner"))
    }

    @Test
    fun splashAlwaysFinishes() {
        // With no token, no platform is loaded, so showSplash reports false at once.
        setMeta("adEasyToken", null)
        ADEasy.init(app, app)
        val noPlatform = SplashResult()
        val first = activity()
        first.adEasy.showSplash(first.splash, noPlatform)
        assertEquals(listOf(false), noPlatform.results)

        reset()
        setMeta("adEasyToken", "local")
        startServer()
        val a = activity()
        val shown = SplashResult()
        // The splash is requested before init and shown only after init completes.
        a.adEasy.showSplash(a.splash, shown)
        init()
        idle(100)
        assertEquals(1, a.splash.childCount)
        assertTrue(shown.results.isEmpty())
        // After about a second, the splash reports true and its view is removed.
        idle(1100)
        assertEquals(listOf(true), shown.results)
        assertEquals(0, a.splash.childCount)

        val failed = SplashResult()
        // A hidden container makes the splash fail: it reports false and records "error:splash".
        a.splash.visibility = View.GONE
        a.adEasy.showSplash(a.splash, failed)
        idle(100)
        assertEquals(listOf(false), failed.results)
        assertTrue(a.calls.contains("error:splash"))
    }

    @Test
    fun videoInterstitialAndBannerThroughMiHandler() {
        startServer()
        init()
        val a = activity()
        idle(100)
        assertTrue(a.calls.containsAll(listOf("load:video:true", "load:ins:true", "load:banner:true")))

        var reward: Boolean? = null
        // showVideo returns true, and the callback later reports a reward of true.
        assertTrue(a.adEasy.showVideo { _, isReward -> reward = isReward })
        idle(1100)
        assertEquals(true, reward)
        assertTrue(a.calls.containsAll(listOf("show:video", "close:video:true")))

        var closed = false
        assertTrue(a.adEasy.showInterstitial { closed = true })
        idle(1100)
        assertTrue(closed)
        // The interstitial closes with no reward, so its callback runs and "close:ins:false" is
        // recorded.
        assertTrue(a.calls.contains("close:ins:false"))

        assertEquals(1, a.banner.childCount)
        a.banner.getChildAt(0).performClick()
        idle(10)
        assertTrue(a.calls.contains("click:banner"))
        // hideBanner removes the banner view, and showBanner puts one back.
        a.adEasy.hideBanner()
        assertEquals(0, a.banner.childCount)
        a.adEasy.showBanner()
        idle(10)
        assertEquals(1, a.banner.childCount)
    }

    @Test
    fun interstitialVideoLoadsThroughMiHandler() {
        startServer()
        init()
        // The MI config the handlers took once, with an "ins_video" code added for this test.
        @Suppress("UNCHECKED_CAST")
        val config = (MIHandler::class.java.getDeclaredField("configLazy").apply { isAccessible = true }.get(null) as Lazy<MIConfig>).value
        config.addInnerParameter("mi-ins_video-1", "ins_video")
        try {
            val a = activity()
            idle(100)
            assertTrue(a.calls.contains("load:ins_video:true"))
            assertTrue(a.adEasy.hasInterstitialVideo())
        } finally {
            // The config is shared by later tests, so the added entries are removed even if an
            // assert fails.
            config.parameterValues().removeAll { it.type == "ins_video" }
        }
    }

    @Test
    fun withoutPlatformAdCallsReportFalse() {
        setMeta("adEasyToken", null)
        ADEasy.init(app, app)
        val a = activity()
        assertFalse(a.adEasy.showVideo { _, _ -> })
        assertFalse(a.adEasy.showInterstitial { })
        assertFalse(a.adEasy.showBanner())
        // With no token, no MI config is loaded and every show call returns false.
        assertNull(AdConfig.adConfig.getAppConfig("mi"))
    }

    @Test
    fun adEventsArePendingUntilReported() {
        startServer()
        init()
        val a = activity()
        idle(100)
        // Within 5 s of the report made at init, the load events stay pending.
        assertTrue(EventAdStore.getEvents().any { it.getPlatform() == "mi" && it.getEvent() == "onAdLoad" })
        // Keeps the server's port so that it can be restarted at the same address.
        val port = AdEasyServer.baseUrl().substringAfterLast(':').substringBefore('/').toInt()

        AdEasyServer.stop()
        // Waits past the 5-second window with the server stopped, so the show event's report fails
        // and stays stored.
        idle(6000)
        a.adEasy.showVideo { _, _ -> }
        idle(10)
        // Gives the background report attempt time to finish before the store is checked.
        Thread.sleep(300)
        idle(10)
        assertTrue(EventAdStore.getEvents().any { it.getEvent() == "onAdShow" })

        // Restarted on the same port, the next report succeeds: the store empties and the server
        // holds the load and show events.
        AdEasyServer.start(port)
        idle(6000)
        a.adEasy.showInterstitial { }
        waitUntil { EventAdStore.getEvents().isEmpty() }
        assertTrue(AdEasyServer.events.containsAll(listOf("mi/video/onAdLoad", "mi/video/onAdShow", "mi/ins/onAdShow")))
    }
}
