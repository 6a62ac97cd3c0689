package popup

import android.content.Context
import android.view.View
import com.app.brain.num.match.dialog.AppDialog
import common.GameConfig
import res.IdRes
import res.LayoutRes

/** The one-time tip on the daily challenges, shown on the first visit of the calendar. */
class CalendarTipPopup(context: Context) : AppDialog(context, LayoutRes.popupCalendarTip) {
    override fun setupContent(context: Context) {
        GameConfig.setCalendarTipShown()
        findViewById<View>(IdRes.closeButton).setOnClickListener { dismiss() }
    }
}
