/*
 * Implements in-app dialogs as views that add themselves to one shared root ViewGroup instead of
 * opening a window. AppDialog.init must set that root before any show or dismiss call, because the
 * root is a lateinit field. DIALOG_STACK records the open dialogs in the order they were shown,
 * and onBackPress sends a back press only to the most recent one. The show and dismiss flags make
 * each instance a one-shot dialog.
 */
package com.app.brain.num.match.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Stack
import util.ScreenUtil

/**
 * The layout is inflated into the dialog itself, so the subclass's views are its children.
 */
abstract class AppDialog(context: Context, layoutId: Int) : ConstraintLayout(context) {
    private var dialogListener: DialogListener? = null

    init {
        inflate(context, layoutId, this)
    }

    /**
     * Both flags only ever turn true, so an instance can be shown once and dismissed once, and
     * reopening needs a new instance.
     */
    var showed = false
    var dismissed = false

    abstract fun setupContent(context: Context)

    open fun onBackPressed() {
        dismiss()
    }

    open fun show() {
        if (!showed) {
            showed = true
            // swallow clicks on the window root while dialogs are open
            rootView.setOnClickListener { }
            mRootView.addView(this)
            DIALOG_STACK.push(this)
            dialogListener?.onShow()
        }
    }

    open fun dismiss() {
        if (!dismissed) {
            dismissed = true
            // If the root has no children, dismiss returns here without calling the listener, but
            // the dialog still counts as dismissed.
            if (mRootView.childCount > 0) {
                mRootView.removeView(this)
                DIALOG_STACK.remove(this)
                // The click interceptor is cleared only when the last open dialog closes.
                if (DIALOG_STACK.isEmpty()) {
                    rootView.setOnClickListener(null)
                }
                dialogListener?.onDismiss()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, after the layout has been inflated in init.
        setupContent(context)
    }

    interface DialogListener {
        fun onShow()
        fun onDismiss()
    }

    class FunctionDismissListener(private val function: () -> Unit) : DialogListener {
        override fun onShow() {}

        override fun onDismiss() {
            function.invoke()
        }
    }

    /**
     * There is one listener slot, so this replaces any listener set earlier.
     */
    fun withDismissListener(function: () -> Unit): AppDialog {
        setOnDialogListener(FunctionDismissListener(function))
        return this
    }

    fun setOnDialogListener(listener: DialogListener) {
        this.dialogListener = listener
    }

    fun setTitleBannerMargin(view: View) {
        val layoutParams = view.layoutParams as MarginLayoutParams
        layoutParams.setMargins(0, ScreenUtil.statusBarHeight(), 0, 0)
        view.layoutParams = layoutParams
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var mRootView: ViewGroup

        @Suppress("StaticFieldLeak")
        private val DIALOG_STACK = Stack<AppDialog>()

        fun init(rootView: ViewGroup) {
            setRootView(rootView)
        }

        private fun setRootView(rootView: ViewGroup) {
            this.mRootView = rootView
        }

        /**
         * Returns true when an open dialog took the back press; by default that dialog dismisses
         * itself.
         */
        fun onBackPress(): Boolean {
            return if (DIALOG_STACK.isNotEmpty()) {
                DIALOG_STACK.peek().onBackPressed()
                true
            } else false
        }
    }
}
