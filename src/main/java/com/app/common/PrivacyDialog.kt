/*
 * Shows a full-screen privacy consent dialog that cannot be cancelled, with an accept button and
 * an optional exit button. Its HTML text has each link rewritten as a clickable span. Accept
 * dismisses the dialog and calls onAccept. Exit hides the dialog behind ExitPrompt, which can show
 * it again through onShow or end it through onExit. The show method decides whether the exit
 * button and the debug-only extra text are visible, so Builder settings made before show take
 * effect.
 */
package com.app.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

import base.ExitPrompt
import res.LayoutRes
import res.IdRes
import res.StringRes
import res.ThemeRes

import debug.DebugSettings

class PrivacyDialog @JvmOverloads constructor(
    context: Context,
    private var hasExit: Boolean = false,
    private var callback: Callback? = null
) :
    Dialog(context, ThemeRes.dialogTheme) {


    /**
     * Pages opened by privacy and terms links; while a page is null, tapping its link opens the
     * URL instead.
     */
    private var termActivity: Class<out Activity>? = null
    private var privacyActivity: Class<out Activity>? = null

    /**
     * Takes effect only when DebugSettings.isDebug() is also true; it is set through
     * Builder.showExtra.
     */
    private var showExtra: Boolean = false

    /**
     * These lazy lookups resolve on first access, which comes after setContentView, either in init
     * or in show.
     */
    private val messageView: TextView by lazy { findViewById(IdRes.privacyContent) }

    private val acceptView: TextView by lazy { findViewById(IdRes.acceptButton) }
    private val exitView: TextView by lazy { findViewById(IdRes.exitButton) }
    private val extraView: TextView by lazy { findViewById(IdRes.extraContent) }

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(LayoutInflater.from(this.context).inflate(LayoutRes.dialogPrivacy, null))
        // ClickableSpan taps only reach onClick when the TextView uses LinkMovementMethod.
        messageView.movementMethod = LinkMovementMethod.getInstance()
        // The privacy text carries a placeholder for the app's package name
        messageView.text = buildClickableText(
            this.context.getString(StringRes.privacyDialogContent)
                .replace("appvendor_packname", this.context.packageName, false)
        )
        acceptView.setOnClickListener { onAcceptClicked(it) }
        exitView.setOnClickListener { onExitClicked(it) }
        val attrs = window?.attributes.apply {
            this?.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        window!!.attributes = attrs
    }

    private fun onAcceptClicked(view: View) {
        dismiss()
        callback?.onAccept()
    }

    private fun onExitClicked(view: View) {
        // Shows ExitPrompt and then dismisses this dialog. If the prompt calls onShow, this dialog
        // reappears with its visibility recomputed; onExit dismisses it and reports to the
        // callback.
        ExitPrompt(context).show(object : ExitPrompt.ExitPromptListener {
            override fun onShow() {
                show()
            }

            override fun onExit() {
                dismiss()
                callback?.onExit()
            }
        })
        dismiss()
    }

    private fun buildClickableText(text: String): CharSequence {
        val builder = SpannableStringBuilder(Html.fromHtml(text))
        // Each link's URLSpan is replaced by a ClickableSpan over the same range with the same
        // flags.
        builder.getSpans(0, builder.length, URLSpan::class.java).forEach {
            replaceUrlSpan(builder, it)
        }
        return builder
    }


    private fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
        // Reads the range and flags before removeSpan, because a removed span no longer has a
        // start or end in the builder.
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        val flags = builder.getSpanFlags(span)
        // Links open the matching in-app page when one is set, otherwise the URL itself
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                span.url?.let {
                    // Any URL containing "privacy" counts as a privacy link and every other URL as
                    // terms; for example, a URL ending in /term opens termActivity. Because let is
                    // inline, these returns leave onClick and skip openPage.
                    val activity = if (it.contains("privacy")) {
                        if (privacyActivity == null) {
                            openUrl(it)
                            return
                        }
                        privacyActivity
                    } else {
                        if (termActivity == null) {
                            openUrl(it)
                            return
                        }
                        termActivity
                    }

                    // activity cannot be null here, because both null cases returned above.
                    openPage(activity!!)

                }

            }
        }
        builder.removeSpan(span)
        builder.setSpan(clickable, start, end, flags)
    }

    private fun openPage(activity: Class<out Activity>) {
        context.startActivity(Intent(context, activity))
    }

    /**
     * Visibility is recomputed on every call, including when ExitPrompt shows the dialog again.
     */
    override fun show() {
        super.show()
        if (hasExit) {
            exitView.visibility = View.VISIBLE
        } else {
            exitView.visibility = View.GONE
        }
        if (DebugSettings.isDebug() && showExtra) {
            extraView.text = Html.fromHtml(context.getString(StringRes.privacyExtraContent))
            extraView.visibility = View.VISIBLE
        } else {
            extraView.visibility = View.GONE
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent()
        intent.data = Uri.parse(url)
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    @Keep
    interface Callback {
        fun onAccept()

        fun onExit()
    }

    companion object {

        fun startPrivacyActivity(context: Context) {
            // The /privacy and /term paths are the ones PrivacyActivity tests to pick its page.
            val url = "appvendor://${context.packageName}/privacy"
            val intent = Intent()
            intent.data = Uri.parse(url)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }


        fun startTermActivity(context: Context) {
            val url = "appvendor://${context.packageName}/term"
            val intent = Intent()
            intent.data = Uri.parse(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun show(context: Context, callback: Callback) {
            // The exit button stays hidden, because hasExit keeps its default of false.
            PrivacyDialog(context, callback = callback).show()
        }

        fun show(context: Context, hasExit: Boolean, callback: Callback) {
            PrivacyDialog(context, hasExit, callback).show()
        }
    }

    class Builder(context: Context) {
        /**
         * Every setter changes this one dialog, created up front; the callback stays null unless
         * set, so accept and exit then only dismiss.
         */
        private val dialog = PrivacyDialog(context)

        fun callback(callback: Callback?): Builder {
            dialog.callback = callback
            return this
        }

        fun showExtra(show:Boolean):Builder{
            dialog.showExtra = show
            return this
        }


        fun hasExit(hasExit: Boolean): Builder {
            dialog.hasExit = hasExit
            return this
        }

        fun show() {
            dialog.show()
        }
    }
}
