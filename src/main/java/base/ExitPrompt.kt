package base

import android.app.AlertDialog
import android.content.Context
import res.StringRes

/** Asks whether to really leave: back shows the asking screen again, exit leaves. */
class ExitPrompt(private val context: Context) {
    interface ExitPromptListener {
        fun onShow()
        fun onExit()
    }

    fun show(listener: ExitPromptListener) {
        AlertDialog.Builder(context)
            .setMessage(StringRes.exitPrompt)
            .setCancelable(false)
            .setPositiveButton(StringRes.exitPromptExit) { _, _ -> listener.onExit() }
            .setNegativeButton(StringRes.exitPromptBack) { _, _ -> listener.onShow() }
            .show()
    }
}
