// Stand-in for com.tjbaobao.framework.dialog.TJDialog (framework not available), written from its
// callers: a Dialog built from a layout whose buttons fw_dialog_win_bt_continue / _cancel / _close
// and the ids of onInitClick are dispatched to the dialog and its OnTJDialogListener.
package com.tjbaobao.framework.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.listener.OnTJDialogListener

/**
 * The content view is inflated from [layoutId] and [onInitView] runs while the dialog is
 * constructed, so its views exist before the first show (subclass property initializers run
 * after it).
 */
abstract class TJDialog(context: Context, layoutId: Int, themeResId: Int) : Dialog(context, themeResId),
    View.OnClickListener {

    private var tjDialogListener: OnTJDialogListener? = null
    private var btClickClose = true
    private val clickIds = HashSet<Int>()

    init {
        setContentView(layoutId)
        val baseView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        for (id in intArrayOf(R.id.fw_dialog_win_bt_continue, R.id.fw_dialog_win_bt_cancel, R.id.fw_dialog_win_bt_close)) {
            baseView.findViewById<View>(id)?.setOnClickListener(this)
        }
        onInitClick()?.forEach { id ->
            clickIds.add(id)
            baseView.findViewById<View>(id)?.setOnClickListener(this)
        }
        onInitView(baseView)
    }

    /** Ids whose clicks go to [onClick] and from there to [OnTJDialogListener.onTJClick]. */
    abstract fun onInitClick(): IntArray?

    abstract fun onInitView(baseView: View)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fw_dialog_win_bt_continue -> onBtContinueClick(v)
            R.id.fw_dialog_win_bt_cancel -> onBtCancelClick(v)
            R.id.fw_dialog_win_bt_close -> dismiss()
            else -> if (v.id in clickIds) {
                tjDialogListener?.onTJClick(v)
            }
        }
    }

    open fun onBtContinueClick(v: View) {
        tjDialogListener?.onBtContinueClick(v)
        if (btClickClose) {
            dismiss()
        }
    }

    open fun onBtCancelClick(v: View) {
        tjDialogListener?.onBtCancelClick(v)
        if (btClickClose) {
            dismiss()
        }
    }

    fun setOnTJDialogListener(listener: OnTJDialogListener?) {
        tjDialogListener = listener
    }

    /** false: the continue and cancel buttons leave the dialog open. */
    fun setBtClickClose(close: Boolean) {
        btClickClose = close
    }

    /** Neither back nor a touch outside closes the dialog. */
    fun isCantClose() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    open fun destroy() {
        if (isShowing) {
            dismiss()
        }
        tjDialogListener = null
    }
}
