package cn.weltalia.app.no.war

import android.view.View
import android.widget.TextView
import cn.weltalia.app.no.war.activity.LauncherActivity
import cn.weltalia.app.no.war.database.TbImageDAO
import com.selvinor.adeasy.server.AdEasyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.StartHarness

/** The start: launcher, privacy accepted, data imported, then the home screen of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() {
        AdEasyServer.start(18010)
    }

    @After
    fun stop() {
        AdEasyServer.stop()
    }

    @Test
    fun launcherOpensTheHomeScreen() {
        val harness = StartHarness(LauncherActivity::class.java)
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(com.selvinor.common.R.id.tjCommonPrivacyContinue).performClick()
        val main = harness.follow(MainActivity::class.java)
        assertTrue(main is MainActivity)
        assertNotNull(TbImageDAO.getListByName("001"))
        val home = main.findViewById<View>(R.id.indexLayout)
        assertEquals(View.VISIBLE, home.visibility)
        assertEquals("0", main.findViewById<TextView>(R.id.tvTopCoin).text.toString())
        for (id in intArrayOf(R.id.beginAnimView, R.id.ivTalents, R.id.ivIndexSetting, R.id.offLineCoinView)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
    }
}
