package com.selvinor.easy.union

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.selvinor.easy.union.handler.BaseHandler
import com.selvinor.easy.union.handler.MiHandler
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UnionEasyTest {
    private lateinit var activity: Activity

    @Before
    fun initUnion() {
        // The game's Application calls this once per process; the handler list outlives a test.
        BaseHandler.handlerList.clear()
        UnionEasy.initApplication(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun miChannelIsRegisteredAndLogsInAfterAgreement() {
        // jointSDK "mi" in the manifest: the Mi handler alone, inited with the manifest's union app id and key
        assertEquals(listOf(MiHandler::class.java), BaseHandler.handlerList.map { it.javaClass })
        val info = MiCommplatform.getInstance().appInfo
        assertEquals("5652000000000", info.appKey)
        assertEquals("2882303761520000000", info.appId)
        // only the Mi SDK is present in this build
        assertTrue(UnionEasy.containsUnion("mi"))
        assertTrue(UnionEasy.containsUnion(activity))
        assertFalse(UnionEasy.containsUnion("oppo_game_offline"))
        assertFalse(UnionEasy.containsUnion("vivo_game_offline"))

        // MainActivity: privacy agreed, then Mi login
        UnionEasy.onPrivacyAgreed(activity)
        var code = Int.MIN_VALUE
        var account: MiAccountInfo? = null
        MiCommplatform.getInstance().miLogin(activity, object : OnLoginProcessListener {
            override fun finishLoginProcess(c: Int, accountInfo: MiAccountInfo?) {
                code = c
                account = accountInfo
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MiCommplatform.LOGIN_SUCCESS, code)
        assertNotNull(account?.uid)
    }

    private fun backOnHome(): Boolean {
        var finish: Boolean? = null
        val shown = UnionEasy.callExitAppDialog(activity) { finish = it; if (it) activity.finish() }
        assertTrue("the Mi SDK shows its own exit dialog", shown)
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        return shown && finish == null
    }

    @Test
    fun exitDialogFinishesOnlyOnConfirm() {
        assertTrue(backOnHome())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        assertTrue(backOnHome())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
