/*
 * Gives typed access to the calendar screen's views. Each view is looked up by id under root once,
 * in the constructor. Containers are typed as LinearLayout or FrameLayout, and the calendar,
 * trophy and completion views by their own classes, so callers can use those APIs without casting.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.app.brain.num.match.R
import com.app.brain.num.match.canvas.CalendarView
import com.app.brain.num.match.ui.RightBgAnimView
import com.app.brain.num.match.ui.TrophyImageView

/** Views of layout layout_calendar, merged into CalendarLayout. */
class LayoutCalendarBinding private constructor(val root: View) {
    /**
     * Lookups search only under this root, so ids that also occur in other layouts, such as
     * tvScore, refer to this layout's views.
     */
    val calendarView: CalendarView = root.findViewById(R.id.calendarView)
    val trophyImageView: TrophyImageView = root.findViewById(R.id.trophyImageView)
    val completeView: RightBgAnimView = root.findViewById(R.id.completeView)
    val llCalendarTop: LinearLayout = root.findViewById(R.id.llCalendarTop)
    val llCalendarBottom: LinearLayout = root.findViewById(R.id.llCalendarBottom)
    val llTrophy: LinearLayout = root.findViewById(R.id.llTrophy)
    val llScore: LinearLayout = root.findViewById(R.id.llScore)
    val flCalendar: FrameLayout = root.findViewById(R.id.flCalendar)
    /**
     * The month arrows and the ranking button are typed only as View, enough for click handling.
     */
    val ivPrevMonth: View = root.findViewById(R.id.ivPrevMonth)
    val ivNextMonth: View = root.findViewById(R.id.ivNextMonth)
    val ivRanking: View = root.findViewById(R.id.ivRanking)
    val tvDate: TextView = root.findViewById(R.id.tvDate)
    val tvProgress: TextView = root.findViewById(R.id.tvProgress)
    val tvPlay: TextView = root.findViewById(R.id.tvPlay)
    val tvRestart: TextView = root.findViewById(R.id.tvRestart)
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val viewBg: View = root.findViewById(R.id.viewBg)

    /**
     * bind expects a view that already contains every id above.
     */
    companion object {
        fun bind(view: View): LayoutCalendarBinding = LayoutCalendarBinding(view)
    }
}
