/*
 * Robolectric tests of the home screen's settings and side features. They cover the feedback,
 * rate, terms, privacy and notice rows, the sound and vibration switches with the background
 * music, the ranking red dot, and the banner that the no-ads purchase turns off. The settingsRow
 * helper clicks a row of the top dialog and returns the next activity started, if any. The page
 * helper opens that intent in PrivacyActivity and returns the URL its WebView loaded. The music
 * player is read by reflection from MediaPlayerUtil. It is shared by the process, so music tests
 * tear the activity down at the end.
 */
package com.app.brain.num.match

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.ui.ImageRedDotView
import com.app.brain.num.match.ui.SwitchView
import com.app.brain.num.match.utils.MediaPlayerUtil
import com.app.common.PrivacyActivity
import com.selvinor.common.PrivacyUtil
import com.selvinor.lib.billing.BillingManager
import common.AppSettings
import data.DotStore
import dialogs.NoticeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import res.IdRes

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = NmTestProcess.start()

    private fun NmScreen.settingsRow(id: Int): Intent? {
        topDialog()!!.findViewById<View>(id).performClick()
        // Waits 300 ms so that the click's handler has started its activity before the intent is
        // read.
        idle(300)
        return shadowOf(activity.application).nextStartedActivity
    }

    private fun NmScreen.page(intent: Intent): String? {
        // Checks that the intent resolves to PrivacyActivity before launching that activity with
        // the same intent.
        assertEquals(PrivacyActivity::class.java.name, intent.resolveActivity(activity.packageManager)?.className)
        val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        return shadowOf(page.findViewById<WebView>(IdRes.webView)).lastLoadedUrl
    }

    @Test
    fun settingsSendFeedbackRateShowTheNoticeAndOpenTermsAndPrivacy() {
        val s = NmScreen()
        s.click(R.id.menuButton, 300)
        val mail = s.settingsRow(IdRes.feedbackRow)!!
        assertEquals("mailto:feedback@example.com", mail.dataString)
        assertEquals("Number Match feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("market://details?id=com.logic.pop.sudoku.brain.mi", s.settingsRow(IdRes.rateRow)!!.dataString)
        assertEquals(PrivacyUtil.getTermsHtmlPath(), s.page(s.settingsRow(IdRes.termsRow)!!))
        assertEquals(PrivacyUtil.getPrivacyHtmlPath(), s.page(s.settingsRow(IdRes.privacyRow)!!))
        // The notice row starts no activity; it only pushes NoticeDialog.
        s.settingsRow(IdRes.noticeRow)
        assertTrue(s.topDialog() is NoticeDialog)
    }

    @Test
    fun soundAndVibrationSwitchesAreStoredAndSoundOffStopsTheMusic() {
        // Gives the shadow player a 60-second media of its own, so prepare and play succeed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val s = NmScreen()
        s.click(R.id.menuButton, 600)
        for (id in listOf(IdRes.soundSwitch, IdRes.vibrationSwitch)) {
            val switch = s.topDialog()!!.findViewById<SwitchView>(id)
            assertTrue(switch.isChecked)
            // The switch is toggled by a touch at (10, 10), and each one is checked to start on.
            s.touch(switch, 10f, 10f, 10f, 10f)
            s.idle(600)
        }
        assertFalse(AppSettings.isSoundOn)
        assertFalse(AppSettings.isVibrationEnabled())
        assertFalse(s.music().isPlaying)
        // Pausing and resuming the activity does not restart the music while sound is off.
        s.harness.controller.pause().resume()
        assertFalse(s.music().isPlaying)
        s.back()
        s.click(R.id.menuButton, 300)
        // Reopening settings shows the switch as off, because the stored setting is read back.
        assertFalse(s.topDialog()!!.findViewById<SwitchView>(IdRes.soundSwitch).isChecked)
        s.harness.controller.pause().stop().destroy()
    }

    /** The game's music player, with a stand-in media for the shadow player. */
    private fun NmScreen.music() = MediaPlayerUtil::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(activity.mediaPlayer) as MediaPlayer

    @Test
    fun musicLoopsWhileTheGameIsShownAndPausesSoonAfterItLeaves() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val s = NmScreen()
        assertTrue(s.music().isPlaying && s.music().isLooping)
        s.harness.controller.pause()
        // 1000 ms after the pause the music still plays; by 1600 ms it has stopped.
        s.idle(1000)
        assertTrue(s.music().isPlaying)
        s.idle(600)
        assertFalse(s.music().isPlaying)
        s.harness.controller.resume()
        assertTrue(s.music().isPlaying)
        // Destroying the activity keeps the shared player from carrying into the next test.
        s.harness.controller.pause().stop().destroy()     // the player is shared by the process
    }

    @Test
    fun aSoundLoadedWithoutLoopingPlaysOnce() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val s = NmScreen()
        // Created with looping false, the sound plays through the shared player without looping.
        MediaPlayerUtil.create(s.activity, R.raw.nm_pass, false).play()
        assertTrue(s.music().isPlaying)
        assertFalse(s.music().isLooping)
        s.harness.controller.pause().stop().destroy()
    }

    @Test
    fun theRankingButtonDropsItsDotAndShowsTheBoardOfTheGame() {
        // Seeds a main ranking score of 42 and a main save, so the ranking button is reachable in
        // game.
        RankingDialog.uploadScore("main", 42)
        NmTestProcess.board("main_thread", "1 2 3", score = 5)
        val s = NmScreen()
        s.click(R.id.playButton)
        val button = s.v<ImageRedDotView>(R.id.btRanking)
        assertTrue(button.showDot)
        s.click(R.id.btRanking, 300)
        // Opening the ranking clears the dot on the button and in DotStore. The list's first row
        // ends with the seeded 42.
        assertFalse(button.showDot)
        assertFalse(DotStore.isDotShown("nm_ranking"))
        val list = s.topDialog()!!.findViewById<ViewGroup>(IdRes.rankingList)
        assertTrue((list.getChildAt(0) as TextView).text.endsWith("42"))
    }

    @Test
    fun aBannerShowsWhilePlayingUnlessNoAdsWasBought() {
        val s = NmScreen()
        val banner = s.v<ViewGroup>(R.id.bannerLayout)
        // Starting a game adds one banner view and shows its container; going back hides it and
        // removes the view.
        s.click(R.id.restartButton)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, banner.childCount)
        s.back()
        assertEquals(View.GONE, banner.visibility)
        assertEquals(0, banner.childCount)
        assertFalse(AppSettings.isNoAds())

        // After the recorded purchase, a new screen reads no-ads as on and adds no banner when a
        // game starts.
        BillingManager.recordPurchaseForTest("noads")
        val paid = NmScreen()
        assertTrue(AppSettings.isNoAds())
        paid.click(R.id.restartButton)
        assertEquals(0, paid.v<ViewGroup>(R.id.bannerLayout).childCount)
    }
}
