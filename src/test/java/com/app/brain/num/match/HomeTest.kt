/*
 * Checks the number-match home screen: switching tabs by tap and fling, with label, icon and
 * status-bar colours; the continue and new-game buttons; today's challenge card; the notice
 * dialog; and the order in which back closes things. Saved games come from NmTestProcess.board.
 * When the screen is already open, IndexLayout.refreshState picks them up. Most tests call
 * GameConfig.setCalendarTipShown first, so the calendar tip doesn't cover the views under test.
 */
package com.app.brain.num.match

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.app.brain.num.match.layout.IndexLayout
import com.app.brain.num.match.utils.CalendarInfo
import common.GameConfig
import dialogs.NoticeDialog
import dialogs.SettingsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val today = CalendarInfo.getInfo().dateString

    @Before
    fun setUp() = NmTestProcess.start()

    /**
     * The active label uses nm_tab_active and the inactive one nm_tab_calendar. The active icon is
     * tinted with the active colour in SRC_ATOP mode, and the status bar takes the given colour.
     */
    private fun NmScreen.assertTab(active: Int, inactive: Int, status: Int) {
        val on = color(R.color.nm_tab_active)
        val off = color(R.color.nm_tab_calendar)
        assertEquals(on, v<TextView>(active).currentTextColor)
        assertEquals(off, v<TextView>(inactive).currentTextColor)
        // The home label picks the home icon; any other label is taken as the calendar tab.
        val icon = if (active == R.id.tvIndexLabel) R.id.ivMainIndex else R.id.ivMainCalendar
        assertEquals(PorterDuffColorFilter(on, PorterDuff.Mode.SRC_ATOP), v<ImageView>(icon).colorFilter)
        assertEquals(color(status), activity.window.statusBarColor)
        // a translucent status bar would ignore that colour
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    @Test
    fun tabsAndSwipesMoveBetweenHomeAndCalendarWithTheirColours() {
        GameConfig.setCalendarTipShown()
        val s = NmScreen()
        s.click(R.id.tabCalendar)
        // translationX 0 means the calendar has slid fully into place, and home is hidden.
        assertEquals(0f, s.v<View>(R.id.calendarLayout).translationX)
        assertEquals(View.GONE, s.v<View>(R.id.indexLayout).visibility)
        s.assertTab(R.id.tvCalendarLabel, R.id.tvIndexLabel, R.color.nm_tab_calendar)

        // a fling to the right over the month grid goes home
        s.touch(s.v(R.id.calendarView), 40f, 60f, 260f, 60f)
        s.idle()
        assertEquals(View.VISIBLE, s.v<View>(R.id.indexLayout).visibility)
        assertEquals(0f, s.v<View>(R.id.indexLayout).translationX)
        s.assertTab(R.id.tvIndexLabel, R.id.tvCalendarLabel, R.color.nm_status_bar_bg)

        // a fling to the left on the home screen's free space opens the calendar
        s.touch(s.activity.window.decorView, 260f, 330f, 40f, 330f)
        s.idle()
        assertEquals(0f, s.v<View>(R.id.calendarLayout).translationX)
        s.assertTab(R.id.tvCalendarLabel, R.id.tvIndexLabel, R.color.nm_tab_calendar)
    }

    @Test
    fun continueShowsOnlyWithASavedMainGameAndNewGameStartsAFreshOne() {
        // A saved main game under "main_thread": level 3, nine cells, score 50.
        NmTestProcess.board("main_thread", "1 2 3 4 5 6 7 8 9", level = 3, addNumber = 2, score = 50)
        val s = NmScreen()
        assertEquals(View.VISIBLE, s.v<View>(R.id.playButton).visibility)
        assertEquals("Saved game: level 3", s.v<TextView>(R.id.archiveBadgeText).text.toString())
        // New game ignores the saved one and starts at level 1, score 0, addNumber 4, with 27
        // cells.
        s.click(R.id.restartButton)
        assertEquals(View.VISIBLE, s.v<View>(R.id.gameLayout).visibility)
        assertEquals(0, s.game.score)
        assertEquals(1, s.game.level)
        assertEquals(4, s.game.addNumber)
        assertEquals(27, s.game.gameInfoList.size)
        s.back()
        // a fresh board holds no points yet, so nothing is saved to continue
        assertEquals(View.VISIBLE, s.v<View>(R.id.indexLayout).visibility)
        assertEquals(View.INVISIBLE, s.v<View>(R.id.playButton).visibility)
    }

    @Test
    fun todaysChallengeCardStartsContinuesAndStaysClosedWhenComplete() {
        val s = NmScreen()
        val card = s.v<TextView>(R.id.actionButton)
        assertEquals("Start", card.text.toString())
        s.click(R.id.actionButton)
        assertEquals(today, s.game.name)
        // Today's challenge gets a target from 400 to 600.
        assertTrue(s.game.targetScore in 400..600)
        assertEquals("Target", s.v<TextView>(R.id.tvTargetLabel).text.toString())
        s.back()

        NmTestProcess.board(today, "1 2 3", score = 120, target = 400)
        // The board was written while the screen was open, so refreshState is needed for the card
        // to read it.
        s.v<IndexLayout>(R.id.indexLayout).refreshState()
        assertEquals("Continue", card.text.toString())
        s.click(R.id.actionButton)
        assertEquals(120, s.game.score)
        s.back()

        NmTestProcess.board(today, "- - -", score = 450, target = 400, complete = true)
        s.v<IndexLayout>(R.id.indexLayout).refreshState()
        assertEquals("Completed", card.text.toString())
        // A completed challenge keeps the game closed.
        s.click(R.id.actionButton)
        assertEquals(View.GONE, s.v<View>(R.id.gameLayout).visibility)
    }

    @Test
    fun noticeShowsOnFirstFocusOnlyWhileDue() {
        val s = NmScreen()
        // The first window focus brings up the notice. After it has been dismissed once, a second
        // start shows none.
        s.harness.controller.windowFocusChanged(true)
        s.idle(300)
        assertTrue(s.topDialog() is NoticeDialog)
        s.back()
        assertNull(s.topDialog())

        val again = NmScreen()
        again.harness.controller.windowFocusChanged(true)
        again.idle(300)
        assertNull(again.topDialog())
    }

    @Test
    fun backClosesTheDialogThenLeavesTheGameThenTheCalendarThenExitsOnTheSecondPress() {
        GameConfig.setCalendarTipShown()
        val s = NmScreen()
        // Back first closes the settings dialog and stays on home.
        s.click(R.id.menuButton)
        assertTrue(s.topDialog() is SettingsDialog)
        s.back()
        assertNull(s.topDialog())
        assertEquals(View.VISIBLE, s.v<View>(R.id.indexLayout).visibility)

        s.click(R.id.tabCalendar)
        s.click(R.id.tvPlay)
        assertEquals(View.VISIBLE, s.v<View>(R.id.gameLayout).visibility)
        // From a game started in the calendar, back returns to the calendar, not home.
        s.back()
        assertEquals(View.GONE, s.v<View>(R.id.gameLayout).visibility)
        assertEquals(0f, s.v<View>(R.id.calendarLayout).translationX)
        s.back()
        assertEquals(View.VISIBLE, s.v<View>(R.id.indexLayout).visibility)

        // The first back on home only shows a toast; a second back exits.
        s.back()
        assertFalse(s.activity.isFinishing)
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        s.back(300)
        assertTrue(s.activity.isFinishing)
    }
}
