/*
 * Shows a finished main game: its score, a best-score or game-over title, the final board in a
 * preview, and confetti for a best score. configure and withListener only store values, and
 * setupContent reads them, so call those first. Each button closes the dialog before calling the
 * listener.
 */
package dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.info.GameInfo
import com.app.brain.num.match.ui.ConfettiAnimLayout
import com.app.brain.num.match.ui.GamePreviewView
import res.IdRes
import res.LayoutRes
import res.StringRes

/** The end of a main game: score, final board, and home or replay. It closes before either choice runs. */
class ResultDialog(context: Context) : AppDialog(context, LayoutRes.dialogResult) {
    interface Listener {
        fun onHome()
        fun onReplay()
    }

    private var isBest = false
    private var score = 0
    /**
     * The default is an empty board, so a dialog that is never configured shows an empty preview
     * and a score of 0.
     */
    private var board: List<GameInfo> = emptyList()
    private var listener: Listener? = null

    fun configure(isBest: Boolean, score: Int, board: MutableList<GameInfo>): ResultDialog {
        this.isBest = isBest
        this.score = score
        // The list is copied, so later changes to the caller's board do not alter the preview.
        this.board = ArrayList(board)
        return this
    }

    fun withListener(listener: Listener): ResultDialog {
        this.listener = listener
        return this
    }

    override fun setupContent(context: Context) {
        // The one isBest flag picks both the title string and whether confetti plays.
        findViewById<TextView>(IdRes.title).setText(if (isBest) StringRes.resultBest else StringRes.resultOver)
        findViewById<TextView>(IdRes.score).text = score.toString()
        findViewById<GamePreviewView>(IdRes.preview).setData(board)
        if (isBest) {
            findViewById<ConfettiAnimLayout>(IdRes.confetti).postRestart()
        }
        // With no listener set, home and replay just close the dialog.
        findViewById<View>(IdRes.homeButton).setOnClickListener {
            dismiss()
            listener?.onHome()
        }
        findViewById<View>(IdRes.replayButton).setOnClickListener {
            dismiss()
            listener?.onReplay()
        }
    }
}
