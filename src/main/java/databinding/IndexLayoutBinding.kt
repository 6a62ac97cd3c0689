/*
 * Keeps the index screen's views as typed fields, each found by id under an already inflated root
 * when bind builds the binding.
 */
package databinding

import android.view.View
import android.widget.TextView
import com.app.brain.num.match.R
import com.app.brain.num.match.ui.CalendarPluginLayout

/** Views of layout nm_index_layout, merged into IndexLayout. */
class IndexLayoutBinding private constructor(val root: View) {
    val playButton: View = root.findViewById(R.id.playButton)
    val restartButton: View = root.findViewById(R.id.restartButton)
    val menuButton: View = root.findViewById(R.id.menuButton)
    val soundButton: View = root.findViewById(R.id.soundButton)
    val topPanel: View = root.findViewById(R.id.topPanel)
    /**
     * The field name differs from its id, nmIndexBottom.
     */
    val bottomPanel: View = root.findViewById(R.id.nmIndexBottom)
    /**
     * This is the custom view that CalendarPluginBinding's views are merged into.
     */
    val calendarPlugin: CalendarPluginLayout = root.findViewById(R.id.calendarPlugin)
    val archiveBadge: View = root.findViewById(R.id.archiveBadge)
    val archiveBadgeText: TextView = root.findViewById(R.id.archiveBadgeText)

    companion object {
        fun bind(view: View): IndexLayoutBinding = IndexLayoutBinding(view)
    }
}
