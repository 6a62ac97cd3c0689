/*
 * Shows a full-screen privacy dialog that only its two buttons can close, rendering HTML text with
 * the app's package name filled in. Callers go through show, which builds and displays it; each
 * button dismisses first, then calls onAccept or onExit.
 */
package com.selvinor.common

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

class PrivacyDialog private constructor(context: Context, callback: Callback) : Dialog(context, R.style.CommonDialog) {

    @Keep
    interface Callback {
        fun onAccept()
        fun onExit()
    }

    init {
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps are ignored, forcing an explicit choice.
        setCancelable(false)

        val view = LayoutInflater.from(context).inflate(R.layout.tj_common_privacy_dialog_layout, null)
        setContentView(view)
        var content: String = context.getString(R.string.tj_hello_privacy_dialog_content)
        // Every selvinor_packname placeholder in the text becomes this app's package name.
        content = content.replace("selvinor_packname", context.packageName)
        view.findViewById<TextView>(R.id.tjCommonPrivacyContent).apply {
            // Lets links in the rendered HTML respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = Html.fromHtml(content)
        }

        view.findViewById<TextView>(R.id.tjCommonPrivacyContinue).setOnClickListener {
            dismiss()
            callback.onAccept()
        }

        view.findViewById<TextView>(R.id.tjCommonPrivacyExit).setOnClickListener {
            dismiss()
            callback.onExit()
        }
        window?.attributes.apply {
            this?.width = ViewGroup.LayoutParams.MATCH_PARENT
            this?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }.let {
            // Reassigning the attributes makes the window apply the match-parent size.
            window!!.attributes = it
        }
    }

    companion object {
        fun show(context: Context, callback: Callback) {
            PrivacyDialog(context, callback).show()
        }
    }

}
