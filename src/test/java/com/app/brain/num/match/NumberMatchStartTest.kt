package com.app.brain.num.match

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.sdk.AppSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.IdRes
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NumberMatchStartTest {

    @Before
    fun setUp() = NmTestProcess.start()

    @Test
    fun firstStartAsksForPrivacyConsentThenShowsHome() {
        val activity = Robolectric.buildActivity(NumberMatchActivity::class.java).setup().get()
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(IdRes.acceptButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(privacy.isShowing)
        assertTrue(AppSdk.isPrivacyAccepted())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indexLayout).visibility)
        // no saved main game yet: new game only, and today's challenge waits to be started
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.playButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.restartButton).visibility)
        assertEquals("Start", activity.findViewById<TextView>(R.id.actionButton).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gameLayout).visibility)
    }
}
