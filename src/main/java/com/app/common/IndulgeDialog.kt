/*
 * Shows a full-screen notice that cannot be cancelled and whose one action is the confirm button.
 * A tap closes the dialog and then calls the callback's onExit. The companion show creates the
 * dialog and displays it.
 */
package com.app.common

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

import res.LayoutRes
import res.IdRes
import res.ThemeRes

class IndulgeDialog(context: Context, private val callback: Callback) :
    Dialog(context, ThemeRes.dialogTheme) {

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(LayoutInflater.from(context).inflate(LayoutRes.dialogIndulge, null))
        // Sets the match-parent size on the attributes; assigning them back to the window below
        // makes the size take effect.
        val attrs = window?.attributes.apply {
            this?.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        window!!.attributes = attrs
        findViewById<TextView>(IdRes.confirmButton).setOnClickListener { onExitClicked(it) }
    }

    /**
     * Dismisses first and then calls onExit, leaving the callback to decide what exiting does.
     */
    private fun onExitClicked(view: View) {
        dismiss()
        callback.onExit()
    }

    @Keep
    interface Callback {
        fun onExit()
    }

    companion object {
        fun show(context: Context, callback: Callback) {
            IndulgeDialog(context, callback).show()
        }
    }
}
