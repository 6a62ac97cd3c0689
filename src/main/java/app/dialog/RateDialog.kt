/*
 * Rate prompt dialog with continue and cancel buttons. It is open so callers can subclass it, and
 * it returns no click ids itself.
 */
package app.dialog

import android.content.Context
import android.view.View

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.Tools

import kotlinx.android.synthetic.main.dialog_rate_layout.*

open class RateDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_rate_layout) {
    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(fw_dialog_win_bt_continue, false)
        Tools.setOnclickBackground(fw_dialog_win_bt_cancel, false)
    }
}
