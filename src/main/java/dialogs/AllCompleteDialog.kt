package dialogs

import android.content.Context
import android.view.View
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.ui.ConfettiAnimLayout
import res.IdRes
import res.LayoutRes

/** Every day of the month is complete: a celebration, closed with its button. */
class AllCompleteDialog(context: Context) : AppDialog(context, LayoutRes.dialogAllComplete) {
    override fun setupContent(context: Context) {
        findViewById<ConfettiAnimLayout>(IdRes.confetti).postRestart()
        findViewById<View>(IdRes.closeButton).setOnClickListener { dismiss() }
    }
}
