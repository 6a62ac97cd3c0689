/*
 * Unlike the other bindings, this one inflates its own layout and then finds the screen's parts by
 * id: the index, calendar and game layouts, the tab bar with its labels and icons, and the banner
 * container. The caller must attach root itself, for example as the activity's content.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.app.brain.num.match.R
import com.app.brain.num.match.layout.CalendarLayout
import com.app.brain.num.match.layout.GameLayout
import com.app.brain.num.match.layout.IndexLayout

/** Views of layout nm_number_match (NumberMatchActivity). */
class NumberMatchBinding private constructor(val root: View) {
    val indexLayout: IndexLayout = root.findViewById(R.id.indexLayout)
    val calendarLayout: CalendarLayout = root.findViewById(R.id.calendarLayout)
    val gameLayout: GameLayout = root.findViewById(R.id.gameLayout)
    /**
     * The field name differs from its id, nmTabBar.
     */
    val bottomPanel: View = root.findViewById(R.id.nmTabBar)
    val tabIndex: View = root.findViewById(R.id.tabIndex)
    val tabCalendar: View = root.findViewById(R.id.tabCalendar)
    val tvIndexLabel: TextView = root.findViewById(R.id.tvIndexLabel)
    val tvCalendarLabel: TextView = root.findViewById(R.id.tvCalendarLabel)
    val ivMainIndex: ImageView = root.findViewById(R.id.ivMainIndex)
    val ivMainCalendar: ImageView = root.findViewById(R.id.ivMainCalendar)
    val bannerLayout: FrameLayout = root.findViewById(R.id.bannerLayout)

    companion object {
        // The layout is inflated with no parent and without attaching, so layout_ attributes on
        // the XML root get no parent to build params against.
        fun inflate(inflater: LayoutInflater): NumberMatchBinding =
            NumberMatchBinding(inflater.inflate(R.layout.nm_number_match, null as ViewGroup?, false))
    }
}
