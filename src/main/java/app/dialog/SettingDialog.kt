/*
 * Settings menu dialog whose six menu rows, from music through terms, are returned from
 * onInitClick as its click targets.
 */
package app.dialog

import android.content.Context
import android.view.View

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.Tools

import kotlinx.android.synthetic.main.dialog_index_setting_layout.*

class SettingDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_index_setting_layout) {
    override fun onInitClick(): IntArray? {
        return intArrayOf(R.id.llMenuMusic, R.id.llMenuTutorial, R.id.llMenuRate, R.id.llMenuAbout, R.id.llMenuPrivacy, R.id.llMenuTerms)
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(fw_dialog_win_bt_continue, false)
        Tools.setOnclickBackground(fw_dialog_win_bt_cancel, false)
        // The music, sound and vibration icons get the click background setting but are not among
        // the ids from onInitClick.
        Tools.setOnclickBackground(ivMusic, false)
        Tools.setOnclickBackground(ivSound, false)
        Tools.setOnclickBackground(ivVibration, false)
    }
}
