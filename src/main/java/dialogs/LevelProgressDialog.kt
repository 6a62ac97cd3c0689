/*
 * Shows how much of a calendar day's target was reached as a medal and a percent, then passes home
 * or replay to a listener. The setters only store values; setupContent reads them, so set them
 * before it runs.
 */
package dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.ui.CalendarMedalProgressView
import res.IdRes
import res.LayoutRes
import kotlin.math.roundToInt

/** The end of a calendar game: the share of the day's target reached, and home or replay. */
class LevelProgressDialog(context: Context) : AppDialog(context, LayoutRes.dialogLevelProgress) {
    interface Listener {
        fun onHome()
        fun onReplay()
    }

    private var progress = 0f
    private var listener: Listener? = null

    fun setProgress(progress: Float): LevelProgressDialog {
        // Clamps to the 0 to 1 range, with NaN as 0: 1.3 becomes 1, and -0.2 becomes 0.
        this.progress = if (progress.isNaN()) 0f else progress.coerceIn(0f, 1f)
        return this
    }

    fun withListener(listener: Listener): LevelProgressDialog {
        this.listener = listener
        return this
    }

    override fun setupContent(context: Context) {
        findViewById<CalendarMedalProgressView>(IdRes.medal).setProgress(progress)
        // For example, progress 0.456 gives 45.6, which rounds to "46%".
        findViewById<TextView>(IdRes.score).text = "${(progress * 100).roundToInt()}%"
        findViewById<View>(IdRes.homeButton).setOnClickListener {
            // The dialog closes before the listener runs; with no listener set, both buttons only
            // close it.
            dismiss()
            listener?.onHome()
        }
        findViewById<View>(IdRes.replayButton).setOnClickListener {
            dismiss()
            listener?.onReplay()
        }
    }
}
