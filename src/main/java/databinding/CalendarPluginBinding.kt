/*
 * Looks up the calendar plugin's two views once, when the binding is built, and keeps them as
 * typed fields.
 */
package databinding

import android.view.View
import android.widget.TextView
import com.app.brain.num.match.R

/** Views of layout nm_calendar_plugin, merged into CalendarPluginLayout. */
class CalendarPluginBinding private constructor(val root: View) {
    val shortDateText: TextView = root.findViewById(R.id.shortDateText)
    val actionButton: TextView = root.findViewById(R.id.actionButton)

    companion object {
        // bind does not inflate anything: the given view must already hold both ids.
        fun bind(view: View): CalendarPluginBinding = CalendarPluginBinding(view)
    }
}
