/*
 * Robolectric tests of rules that work outside live play: the score tip chosen against finished
 * daily games, the order of the dialog stack on back press, and the calendar's day layout and
 * past/today/future flags. Each test restarts the test process first. The calendar test pins "now"
 * by writing CalendarInfo's private fields through reflection.
 */
package com.app.brain.num.match

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.ui.TargetScoreTipView
import com.app.brain.num.match.utils.CalendarInfo
import dialogs.AllCompleteDialog
import dialogs.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.IdRes

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = NmTestProcess.start()

    /**
     * Lazy, so the activity is built only after setUp has restarted the process.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun theScoreTipComparesWithFinishedGamesInItsOrderOfRules() {
        val tip = TargetScoreTipView(activity, null)
        val text = { tip.findViewById<TextView>(IdRes.scoreTipText).text.toString() }
        assertFalse("no finished game, no tip", tip.showScore(50))
        // Three finished daily games give a best of 300 and an average of 200.
        listOf(100, 200, 300).forEach { RankingDialog.uploadScore("calendar", it) }
        // The rules are checked in order: equal to the best, above it, close below it, then at or
        // above the average. 199 is below the average of 200, so no tip is shown.
        assertTrue(tip.showScore(300)); assertEquals("You equalled your record!", text())
        assertTrue(tip.showScore(301)); assertEquals("New record!", text())
        assertTrue(tip.showScore(270)); assertEquals("Almost at your record!", text())
        assertTrue(tip.showScore(200)); assertEquals("Better than your average!", text())
        assertFalse(tip.showScore(199))
    }

    @Test
    fun dismissingALowerDialogLeavesBackToTheOneOnTop() {
        AppDialog.init(FrameLayout(activity).also { activity.setContentView(it) })
        val lower = RatingDialog(activity).apply { show() }
        val upper = AllCompleteDialog(activity).apply { show() }
        // Dismissing the lower dialog leaves the upper one on the stack, so the first back press
        // closes it and returns true. The second back press finds no dialog and returns false.
        lower.dismiss()
        assertTrue(AppDialog.onBackPress())
        assertTrue(upper.dismissed)
        assertFalse(AppDialog.onBackPress())
    }

    /**
     * Overwrites the private nowYear, nowMonth and nowDay fields by reflection, so the past/future
     * tests do not depend on the real date.
     */
    private fun CalendarInfo.setNow(year: Int, month: Int, day: Int) {
        listOf("nowYear" to year, "nowMonth" to month, "nowDay" to day).forEach { (name, value) ->
            CalendarInfo::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(this, value)
        }
    }

    @Test
    fun calendarDaysAreLaidOutByWeekAndOnlyLaterDatesAreFuture() {
        val feb = CalendarInfo.getInfo(2024, 2)
        assertEquals(29, feb.days.size)
        assertEquals(listOf(5, 1), feb.days[0].let { listOf(it.week, it.weekOfMonth) })   // Thursday, first week
        // 29 February 2024 is also a Thursday and falls in the fifth week of the month.
        assertEquals(listOf(5, 5), feb.days[28].let { listOf(it.week, it.weekOfMonth) })
        assertEquals("2024-02-29", feb.days[28].dateString)

        // With today pinned at 15 January 2027, a December of the year before is all past and a
        // November of 2027 is all future.
        val info = CalendarInfo.getInfo().apply { setNow(2027, 1, 15) }
        info.setYearMonth(2026, 12)
        assertTrue("December before a January today is past", info.days.none { it.isFuture })
        info.setYearMonth(2027, 1)
        // The 16th is the first future day. days[14] holds the 15th, which is today.
        assertEquals(listOf(16), info.days.filter { it.isFuture }.take(1).map { it.day })
        assertTrue(info.days[14].isToday)
        info.setYearMonth(2027, 11)
        assertTrue(info.days.all { it.isFuture })
    }
}
