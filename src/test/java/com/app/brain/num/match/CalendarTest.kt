/*
 * Drives the number-match game's calendar tab through NmScreen: month paging, day choice, per-day
 * progress, the play and restart buttons, the month-complete view and dialog, the trophy slide,
 * and the first-visit tip. Saved games are written with NmTestProcess.board, keyed by a day's
 * dateString, before the tab opens. tapDay picks a day by touching its computed cell centre. Idle
 * time follows each action so animations and saves finish before the asserts.
 */
package com.app.brain.num.match

import android.view.View
import android.widget.TextView
import com.app.brain.num.match.canvas.CalendarView
import com.app.brain.num.match.ui.TrophyImageView
import com.app.brain.num.match.utils.CalendarInfo
import common.GameConfig
import dialogs.AllCompleteDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import popup.CalendarTipPopup
import res.IdRes
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val now = CalendarInfo.getInfo()
    private val prev = CalendarInfo.getInfo().previousMonth()
    /**
     * Formats the year and month as the date header shows them, with the month padded to two
     * digits, so month 3 becomes "03".
     */
    private fun ym(info: CalendarInfo) = String.format(Locale.getDefault(), "%d-%02d", info.year, info.month)

    @Before
    fun setUp() = NmTestProcess.start()

    /**
     * Opens the home screen, then switches to the calendar tab.
     */
    private fun calendar(): NmScreen = NmScreen().also { it.click(R.id.tabCalendar) }

    private val NmScreen.grid get() = v<CalendarView>(R.id.calendarView)
    private fun NmScreen.text(id: Int) = v<View>(R.id.calendarLayout).findViewById<TextView>(id).text.toString()
    private fun NmScreen.shown(id: Int) = v<View>(R.id.calendarLayout).findViewById<View>(id).visibility

    private fun NmScreen.tapDay(day: Int) {
        val d = grid.calendarInfo.days[day - 1]
        // The grid has 7 columns across its width less padding on both sides. The same size is
        // used vertically, so the cells are treated as square.
        val cell = (grid.width - 2f * grid.paddingLeft) / 7
        // week and weekOfMonth count from 1, so subtracting 0.5 lands on the cell's centre. With
        // padding 0 and width 700, week 3 gives x = 250.
        val x = grid.paddingLeft + (d.week - 0.5f) * cell
        val y = grid.paddingTop + (d.weekOfMonth - 0.5f) * cell
        // Down and up at the same point make a tap, not a swipe.
        touch(grid, x, y, x, y)
        idle(300)
    }

    @Test
    fun theMonthGridShowsEachDaysProgressAndPlaysContinuesOrRestartsTheChosenDay() {
        GameConfig.setCalendarTipShown()
        val key = prev.days.map { it.dateString }
        // Day 1 is complete, day 2 is in progress and day 3 has failed. Only day 1 counts toward
        // progress, hence "1/N".
        NmTestProcess.board(key[0], "- -", score = 500, target = 500, complete = true)
        NmTestProcess.board(key[1], "1 2 3", score = 100, target = 400)
        NmTestProcess.board(key[2], "1 2", score = 50, target = 400, fail = true)
        val s = calendar()
        s.click(R.id.ivPrevMonth, 500)
        assertEquals(ym(prev), s.text(R.id.tvDate))
        assertEquals("1/${key.size}", s.text(R.id.tvProgress))

        s.tapDay(2)
        assertEquals(100, s.grid.chooseCanvasInfo!!.score)
        assertEquals(400, s.grid.chooseCanvasInfo!!.targetScore)
        assertEquals("Continue", s.text(R.id.tvPlay))
        assertEquals(View.VISIBLE, s.shown(R.id.tvRestart))
        // Play, labelled Continue, loads the saved day-2 board with its score of 100.
        s.click(R.id.tvPlay)
        assertEquals(key[1], s.game.name)
        assertEquals(100, s.game.score)
        s.back()

        s.tapDay(1)
        assertEquals(View.VISIBLE, s.shown(R.id.llScore))
        assertEquals("500", s.text(R.id.tvScore))
        // A completed day shows its score and hides the play button.
        assertEquals(View.GONE, s.shown(R.id.tvPlay))

        s.tapDay(3)
        assertEquals(View.GONE, s.shown(R.id.tvPlay))
        // A failed day can only restart, which brings back a board with score 0 and the fail flag
        // cleared.
        s.click(R.id.tvRestart)
        assertEquals(key[2], s.game.name)
        assertEquals(0, s.game.score)
        assertFalse(s.game.isFail)
    }

    @Test
    fun monthsChangeUpToTheCurrentOneAndOnlyTodayOrPastDaysCanBeChosen() {
        GameConfig.setCalendarTipShown()
        val s = calendar()
        assertEquals(ym(now), s.text(R.id.tvDate))
        // On the current month the next-month arrow is disabled.
        assertFalse(s.v<View>(R.id.ivNextMonth).isEnabled)
        val today = now.days.first { it.isToday }.day
        // A day after today can't be chosen, so tapping it keeps today selected. On a month's last
        // day there is no later day, and the check is skipped.
        if (today < now.days.size) {
            s.tapDay(today + 1)
            assertTrue(s.grid.chooseCanvasInfo!!.day.isToday)
        }
        repeat(12) { s.click(R.id.ivPrevMonth, 200) }
        // the same month a year before: its last day is chosen, so play and restart have a day
        assertEquals(String.format(Locale.getDefault(), "%d-%02d", now.year - 1, now.month), s.text(R.id.tvDate))
        assertTrue(s.v<View>(R.id.ivNextMonth).isEnabled)
        assertEquals(s.grid.calendarInfo.days.size, s.grid.chooseCanvasInfo!!.day.day)
        repeat(12) { s.click(R.id.ivNextMonth, 200) }
        assertEquals(ym(now), s.text(R.id.tvDate))
        assertFalse(s.v<View>(R.id.ivNextMonth).isEnabled)
        assertTrue(s.grid.chooseCanvasInfo!!.day.isToday)
    }

    @Test
    fun aCompleteMonthLightsItsRaysAfterTheLastDailyGameAndItsAllCompleteDialog() {
        GameConfig.setCalendarTipShown()
        val key = prev.days.map { it.dateString }
        key.dropLast(1).forEach { NmTestProcess.board(it, "-", score = 400, target = 400, complete = true) }
        // Every day but the last is complete. In the last board, cells 1 and 9 both hold 5, and
        // the target is 5.
        NmTestProcess.board(key.last(), "1 5 2 3 1 2 3 1 2  5", addNumber = 0, target = 5)
        val s = calendar()
        s.click(R.id.ivPrevMonth, 500)
        assertEquals("${key.size - 1}/${key.size}", s.text(R.id.tvProgress))
        assertEquals(View.INVISIBLE, s.shown(R.id.completeView))
        s.click(R.id.tvPlay)
        // Matching the two 5s reaches the target and completes the month. The dialog may come only
        // after the background save, hence idleUntil.
        s.tap(1); s.tap(9)
        assertTrue(s.idleUntil { s.topDialog() is AllCompleteDialog })
        s.topDialog()!!.findViewById<View>(IdRes.closeButton).performClick()
        s.idle()
        // Closing the dialog returns to the calendar, which now reads N/N and shows the complete
        // view.
        assertEquals(View.GONE, s.v<View>(R.id.gameLayout).visibility)
        assertEquals("${key.size}/${key.size}", s.text(R.id.tvProgress))
        assertEquals(View.VISIBLE, s.shown(R.id.completeView))
    }

    @Test
    fun aMonthChosenWhileTheLastTrophyStillSlidesInKeepsItsTrophyShown() {
        GameConfig.setCalendarTipShown()
        val s = calendar()
        val prevMonth = s.v<View>(R.id.ivPrevMonth)
        prevMonth.performClick(); prevMonth.performClick()      // two quick taps: the second slide starts before the first ends
        s.idle(1000)
        val trophy = s.v<TrophyImageView>(R.id.trophyImageView)
        // current is private and holds what the trophy shows. After two overlapping slides it must
        // name the month two back, not the first month passed.
        val shown = TrophyImageView::class.java.getDeclaredField("current").apply { isAccessible = true }.get(trophy)
        assertEquals(ym(CalendarInfo.getInfo().previousMonth().previousMonth()), (shown as TrophyImageView.AnimInfo?)?.text)
    }

    @Test
    fun theCalendarTipShowsOnTheFirstVisitOnly() {
        val s = calendar()
        // The tip popup appears because this test, unlike the others, doesn't call
        // setCalendarTipShown.
        assertTrue(s.topDialog() is CalendarTipPopup)
        s.topDialog()!!.findViewById<View>(IdRes.closeButton).performClick()
        s.click(R.id.tabIndex)
        s.click(R.id.tabCalendar)
        assertNull(s.topDialog())
    }
}
