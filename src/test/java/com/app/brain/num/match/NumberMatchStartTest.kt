/*
 * Starts the number-match game as on a first launch, accepts the privacy dialog, and checks the
 * home screen's starting state. It then prints the harness's description and saves a screenshot
 * rendered in Robolectric's native graphics mode.
 */
package com.app.brain.num.match

import android.view.View
import android.widget.TextView
import com.app.sdk.AppSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import res.IdRes
import start.StartHarness
import java.io.File

/** The README start command of the number-match game: `mvn -B -ntp test -Dtest=NumberMatchStartTest`. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NumberMatchStartTest {

    @Before
    fun setUp() = NmTestProcess.start()

    @Test
    fun firstStartAsksForPrivacyConsentThenShowsHome() {
        val harness = StartHarness(NumberMatchActivity::class.java)
        // Right after start, the privacy dialog is the latest dialog; accepting it closes the
        // dialog and records consent.
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(IdRes.acceptButton).performClick()
        harness.idle(1000)

        assertFalse(privacy.isShowing)
        assertTrue(AppSdk.isPrivacyAccepted())
        val activity = harness.activity
        assertTrue(activity is NumberMatchActivity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indexLayout).visibility)
        // no saved main game yet: new game only, and today's challenge waits to be started
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.playButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.restartButton).visibility)
        assertEquals("Start", activity.findViewById<TextView>(R.id.actionButton).text.toString())
        // No game is open yet.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gameLayout).visibility)

        // Prints the harness description, then the absolute path of the saved screenshot.
        print(harness.describe())
        println("screenshot: " + harness.screenshot(File("target/start/numbermatch-home.png")).absolutePath)
    }
}
