package common

import android.content.Context
import com.app.sdk.AppCore

/** One-time hints of the number-match game. */
object GameConfig {
    private const val KEY_CALENDAR_TIP = "calendar_tip_shown"

    private val prefs get() = AppCore.getContext().getSharedPreferences("nm_config", Context.MODE_PRIVATE)

    /** True until the calendar tip has been shown once. */
    fun needShowCalendarTip(): Boolean = !prefs.getBoolean(KEY_CALENDAR_TIP, false)

    fun setCalendarTipShown() {
        prefs.edit().putBoolean(KEY_CALENDAR_TIP, true).apply()
    }
}
