/*
 * Shows the game-over dialog with continue and cancel buttons; on each show the cancel button
 * starts invisible and unclickable, fades in after a 1.5 s delay, and becomes clickable only when
 * that fade ends.
 */
package cn.weltalia.app.no.war.dialog

import app.dialog.BaseGameDialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import cn.weltalia.app.no.war.R

import com.tjbaobao.framework.utils.animOnEnd
import com.tjbaobao.framework.utils.Tools

class GameDieDialog(context: Context) :
    BaseGameDialog(context, com.logic.pop.sudoku.brain.mi.R.layout.dialog_game_die_layout) {

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(findViewById<LinearLayout>(R.id.fw_dialog_win_bt_continue), false)
        Tools.setOnclickBackground(findViewById<LinearLayout>(R.id.fw_dialog_win_bt_cancel), false)
        isCantClose()
        setBtClickClose(false)
    }

    override fun show() {
        super.show()
        findViewById<LinearLayout>(R.id.fw_dialog_win_bt_cancel).isClickable = false
        findViewById<LinearLayout>(R.id.fw_dialog_win_bt_cancel).alpha = 0f
        // Clickability returns in the end callback, so taps during the delay and fade do nothing.
        findViewById<LinearLayout>(R.id.fw_dialog_win_bt_cancel).animate().alpha(1f).setStartDelay(1500L).animOnEnd {
            findViewById<LinearLayout>(R.id.fw_dialog_win_bt_cancel).isClickable = true
        }
    }
}
