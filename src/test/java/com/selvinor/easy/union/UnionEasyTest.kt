package com.selvinor.easy.union

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.selvinor.easy.union.handler.BaseHandler
import com.selvinor.easy.union.handler.MiHandler
import com.xiaomi.gamecenter.sdk.MiCommplatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
    fun miChannelIsRegisteredAndOnlyItsSdkIsPresent() {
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
    }
}
