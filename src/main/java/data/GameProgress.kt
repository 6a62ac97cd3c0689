package data

import android.content.Context
import android.content.SharedPreferences
import com.app.sdk.AppCore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The player's progress across games: tips left, best scores (ever, today, this week, this month),
 * levels reached in the main and calendar games, and the pending first-time hint guide.
 */
object GameProgress {
    private const val START_TIPS = 3

    private val prefs: SharedPreferences
        get() = AppCore.getContext().getSharedPreferences("nm_progress", Context.MODE_PRIVATE)

    fun tipCount(): Int = prefs.getInt("tips", START_TIPS)

    fun setTipCount(count: Int) {
        prefs.edit().putInt("tips", count).apply()
    }

    fun getBestScore(): Int = prefs.getInt("best", 0)

    fun setBestScore(score: Int) {
        prefs.edit().putInt("best", score).apply()
    }

    fun nextMainLevel() {
        prefs.edit().putInt("main_level", prefs.getInt("main_level", 0) + 1).apply()
    }

    fun nextCalendarLevel() {
        prefs.edit().putInt("calendar_level", prefs.getInt("calendar_level", 0) + 1).apply()
    }

    /** The hint guide is pending until the first time the board has no moves. */
    fun isHintPending(): Boolean = prefs.getBoolean("hint_pending", true)

    fun setHintPending(pending: Boolean) {
        prefs.edit().putBoolean("hint_pending", pending).apply()
    }

    /** The best score of the current period, 0 before one is saved in it; score is the one being played. */
    fun dailyBest(score: Int): Int = periodBest("day", "yyyy-MM-dd")

    fun saveDailyBest(score: Int) = savePeriodBest("day", "yyyy-MM-dd", score)

    fun weeklyBest(score: Int): Int = periodBest("week", "YYYY-'W'ww")

    fun saveWeeklyBest(score: Int) = savePeriodBest("week", "YYYY-'W'ww", score)

    fun monthlyBest(score: Int): Int = periodBest("month", "yyyy-MM")

    fun saveMonthlyBest(score: Int) = savePeriodBest("month", "yyyy-MM", score)

    private fun period(pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())

    private fun periodBest(name: String, pattern: String): Int =
        if (prefs.getString("${name}_period", null) == period(pattern)) prefs.getInt("${name}_best", 0) else 0

    private fun savePeriodBest(name: String, pattern: String, score: Int) {
        prefs.edit().putString("${name}_period", period(pattern)).putInt("${name}_best", score).apply()
    }
}
