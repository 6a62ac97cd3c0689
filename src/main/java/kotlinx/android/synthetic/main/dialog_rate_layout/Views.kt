package kotlinx.android.synthetic.main.dialog_rate_layout

// The views of layout dialog_rate_layout that its code reaches by id (in place of the Kotlin Android Extensions plugin).

import android.app.Dialog
import android.view.View
import com.logic.pop.sudoku.brain.mi.R

val Dialog.fw_dialog_win_bt_continue: View get() = findViewById(R.id.fw_dialog_win_bt_continue)
val Dialog.fw_dialog_win_bt_cancel: View get() = findViewById(R.id.fw_dialog_win_bt_cancel)
