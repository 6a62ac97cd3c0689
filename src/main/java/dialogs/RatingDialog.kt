package dialogs

import android.app.Activity
import android.content.Context
import android.view.View
import com.app.brain.num.match.dialog.AppDialog
import com.app.sdk.AppRate
import res.IdRes
import res.LayoutRes

/** Asks the player to rate the game: rate opens the store page, later closes. */
class RatingDialog(context: Context) : AppDialog(context, LayoutRes.dialogRating) {
    override fun setupContent(context: Context) {
        findViewById<View>(IdRes.rateButton).setOnClickListener {
            dismiss()
            (context as? Activity)?.let { AppRate.rate(it) }
        }
        findViewById<View>(IdRes.closeButton).setOnClickListener { dismiss() }
    }
}
