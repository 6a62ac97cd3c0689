package com.selvinor.adeasy

import com.selvinor.adeasy.AdEasyTestSupport.app
import com.selvinor.adeasy.AdEasyTestSupport.idle
import com.selvinor.adeasy.AdEasyTestSupport.init
import com.selvinor.adeasy.AdEasyTestSupport.miConfig
import com.selvinor.adeasy.AdEasyTestSupport.reset
import com.selvinor.adeasy.AdEasyTestSupport.setMeta
import com.selvinor.adeasy.AdEasyTestSupport.startServer
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.server.AdEasyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ad SDK's rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, instrumentedPackages = [TIMED_1, TIMED_2])
class ADEasyRulesTest {

    @Before
    fun setUp() = reset()

    @After
    fun tearDown() = AdEasyServer.stop()

    @Test
    fun automaticInterstitialFollowsSkipStepTimeAndLevel() {
        // Served: intStep 1, intTime 60 s, offset 3.
        startServer()
        init()
        app.level = 5
        val controller = Robolectric.buildActivity(AdActivity::class.java).setup()
        val a = controller.get()
        idle(100)
        var closed = 0
        val auto = { a.adEasy.showInterstitial({ closed++ }, true) }
        // The resume made the first (stepped) attempt; this one only starts the clock.
        assertFalse(auto())
        idle(61000)
        assertFalse("step", auto())
        assertTrue(auto())
        idle(1500)
        assertEquals(1, closed)

        idle(61000)
        assertFalse("step", auto())
        app.level = 2
        assertFalse("below the level offset", auto())
        app.level = 5
        assertFalse("step", auto())
        // Skipped until the next resume, whose own attempt is skipped too.
        a.adEasy.notShowInterstitialOnce()
        assertFalse("skipped", auto())
        controller.pause().resume()
        a.adEasy.isAutoShowInterstitial(false)
        assertFalse("auto off", auto())
        a.adEasy.isAutoShowInterstitial(true)
        assertTrue(auto())
        idle(1500)
        assertEquals(2, closed)
        assertFalse("step", auto())
        assertFalse("within the time gap", auto())
    }

    @Test
    fun metaDataGroupsMatchExactlyAndNeedHandlerAndWeight() {
        setMeta("adEasyToken", null)
        val cases = mapOf("byteDance,mi" to 1, "byteDance, mi" to 1, "mi" to 0)
        for ((ads, weight) in cases) {
            reset()
            setMeta("adEasyAds", ads)
            app.configs = { if (it == "mi") miConfig(weight) else AdConfig.createByteDance("app").addParameter("bd", "video") }
            ADEasy.init(app, app)
            assertTrue(ADEasy.isInit())
            // byteDance has no handler class here, so it never registers.
            assertNull(AdConfig.adConfig.getAppConfig("byteDance"))
            if (ads == "byteDance,mi") assertNotNull(AdConfig.adConfig.getAppConfig("mi")) else assertNull(ads, AdConfig.adConfig.getAppConfig("mi"))
        }
    }

    @Test
    fun onlineParameterFallsBackOnMissingOrUnparsableValue() {
        AdEasyServer.config = AdEasyServer.config.replace("\"minHp\": \"2\"", "\"minHp\": \"two\"")
                .replace("\"rateLevel2\": \"9\"", "\"rateLevel2\": \"\"")
        try {
            startServer()
            init()
        } finally {
            AdEasyServer.config = AdEasyServer.config.replace("two", "2").replace("\"rateLevel2\": \"\"", "\"rateLevel2\": \"9\"")
        }
        assertEquals(3, ADEasy.getOLParameter("rateLevel1").getInt(2))
        assertEquals(5, ADEasy.getOLParameter("minHp").getInt(5))
        assertEquals(8, ADEasy.getOLParameter("rateLevel2").getInt(8))
        assertEquals(15000L, ADEasy.getOLParameter("unknown").getLong(15000L))
        assertEquals("def", ADEasy.getOLParameter("unknown").getString("def"))
    }
}
