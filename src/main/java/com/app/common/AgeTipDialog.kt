/*
 * Shows a full-screen age notice that cannot be cancelled; its HTML text scrolls, and the callback
 * is told when the user taps the confirm button. The companion show creates the dialog and
 * displays it in one call.
 */
package com.app.common

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

import res.LayoutRes
import res.IdRes
import res.StringRes
import res.ThemeRes

class AgeTipDialog(context: Context, private val callback: Callback) :
    Dialog(context, ThemeRes.dialogTheme) {

    init {
        // Outside taps and the back key cannot close it, so the user leaves through the confirm
        // button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(LayoutInflater.from(context).inflate(LayoutRes.dialogAgeTip, null))
        // Sets the window's layout params to fill the screen, then writes them back below, because
        // only the assignment applies them to the window.
        val attrs = window?.attributes.apply {
            this?.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        window!!.attributes = attrs
        findViewById<TextView>(IdRes.confirmButton).setOnClickListener { onContinueClicked(it) }
        findViewById<TextView>(IdRes.content).apply {
            // Html.fromHtml turns the string's markup into styled text, and
            // ScrollingMovementMethod lets long content scroll inside the TextView.
            text = Html.fromHtml(this@AgeTipDialog.context.getString(StringRes.ageTipContent))
            movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    /**
     * Dismisses before notifying, so onContinue runs with the dialog already closed.
     */
    private fun onContinueClicked(view: View) {
        dismiss()
        callback.onContinue()
    }

    @Keep
    interface Callback {
        fun onContinue()
    }

    companion object {
        fun show(context: Context, callback: Callback) {
            AgeTipDialog(context, callback).show()
        }
    }
}
