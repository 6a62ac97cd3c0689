/*
 * Runs the app's start from LauncherActivity under Robolectric with native graphics. It covers the
 * privacy dialog on a first start (its links, accept and exit), a later start through the splash,
 * and a start whose level zip cannot be unpacked. AdEasyServer is started once for the class and
 * stopped after it. The tests that reach home wait for the MainActivity that harness.follow
 * returns, and assertHome then checks the imported level and the shown home views.
 */
package cn.weltalia.app.no.war

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.weltalia.app.no.war.activity.LauncherActivity
import cn.weltalia.app.no.war.database.TbImageDAO
import cn.weltalia.app.no.war.utils.AppConfigUtil
import com.app.common.PrivacyActivity
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.server.AdEasyServer
import com.selvinor.common.PrivacyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import res.IdRes
import start.StartHarness
import java.io.File

/**
 * The README start command of the nonogram game: `mvn -B -ntp test -Dtest=NonogramStartTest`. The ad
 * config stand-in server runs on the port the manifest names; LauncherActivity opens MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NonogramStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            AdEasyServer.start(18010)
        }

        @JvmStatic
        @AfterClass
        fun stop() = AdEasyServer.stop()
    }

    /** An earlier test of the same run has started the ad SDK already: it is started anew on this app. */
    @Before
    fun setUp() {
        StartHarness.endEarlierTests()
        // Starts the server again only when its base URL no longer names port 18010.
        if (!AdEasyServer.baseUrl().contains(":18010/")) AdEasyServer.start(18010)
        if (ADEasy.isInit()) {
            Nw.resetAds()
            Nw.initAds()
        }
    }

    private fun assertHome(main: MainActivity) {
        // Level "001" must be in TbImageDAO, which shows that the level import ran.
        assertNotNull(TbImageDAO.getByName("001"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.indexLayout).visibility)
        // The top counter must match CoinManager.getCoinText() exactly.
        assertEquals(app.economy.CoinManager.getCoinText(), main.findViewById<TextView>(R.id.tvTopCoin).text.toString())
        for (id in intArrayOf(R.id.beginAnimView, R.id.ivTalents, R.id.ivIndexSetting, R.id.offLineCoinView)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun firstStartAcceptsPrivacyImportsTheLevelsAndShowsHome() {
        val harness = StartHarness(LauncherActivity::class.java)
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        // its links open the app's one set of pages
        val content = privacy.findViewById<TextView>(com.selvinor.common.R.id.tjCommonPrivacyContent)
        // Clicks each URLSpan of the privacy text. The intent it starts must resolve to
        // PrivacyActivity, which is then built with that intent to read the URL its WebView
        // loaded. In order, the links must give the privacy page and then the terms page.
        val pages = (content.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }.map { link ->
            link.onClick(content)
            val intent = shadowOf(harness.app).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, intent.resolveActivity(harness.app.packageManager)?.className)
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            shadowOf(page.findViewById<WebView>(IdRes.webView)).lastLoadedUrl
        }
        assertEquals(listOf(PrivacyUtil.getPrivacyHtmlPath(), PrivacyUtil.getTermsHtmlPath()), pages)
        privacy.findViewById<View>(com.selvinor.common.R.id.tjCommonPrivacyContinue).performClick()
        // Accepting clears CAN_SHOW_PRIVACY_DIALOG, and the later-start tests clear it themselves
        // to skip the dialog.
        assertFalse(AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value())
        val main = harness.follow(MainActivity::class.java)
        assertTrue(main is MainActivity)
        harness.idle(1000)
        assertHome(main as MainActivity)

        print(harness.describe())
        println("screenshot: " + harness.screenshot(File("target/start/nonogram-home.png")).absolutePath)
    }

    @Test
    fun firstStartLeavesOnExitFromThePrivacyDialog() {
        val harness = StartHarness(LauncherActivity::class.java)
        // Exit must finish the launcher, leave the flag set so the dialog shows next time, and
        // start no activity.
        ShadowDialog.getLatestDialog().findViewById<View>(com.selvinor.common.R.id.tjCommonPrivacyExit).performClick()
        harness.idle(3000)
        assertTrue(harness.activity.isFinishing)
        assertTrue(AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value())
        assertEquals(null, org.robolectric.Shadows.shadowOf(harness.app).nextStartedActivity)
    }

    @Test
    fun laterStartShowsTheSplashThenHome() {
        // With the flag cleared, no dialog is shown, and the splash layout has children after the
        // idle call.
        AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value(false)
        val harness = StartHarness(LauncherActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog() == null)
        harness.idle(200)
        assertTrue(harness.activity.findViewById<ViewGroup>(R.id.splashLayout).childCount > 0)
        val main = harness.follow(MainActivity::class.java)
        assertTrue(main is MainActivity)
        assertHome(main as MainActivity)
    }

    @Test
    fun aStartWhoseLevelZipFailsToUnpackStillOpensHome() {
        AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value(false)
        // a folder where the zip is copied to: the copy and the extraction fail
        File(com.tjbaobao.framework.utils.ConstantUtil.getFilesPath() + "res_1.zip").mkdirs()
        val harness = StartHarness(LauncherActivity::class.java)
        assertTrue(harness.follow(MainActivity::class.java, 5_000) is MainActivity)
    }
}
