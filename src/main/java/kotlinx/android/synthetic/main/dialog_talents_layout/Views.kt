package kotlinx.android.synthetic.main.dialog_talents_layout

// The views of layout dialog_talents_layout that its code reaches by id (in place of the Kotlin Android Extensions plugin).

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.logic.pop.sudoku.brain.mi.R

val Dialog.recyclerView: BaseRecyclerView get() = findViewById(R.id.recyclerView)
val Dialog.fw_dialog_win_bt_close: View get() = findViewById(R.id.fw_dialog_win_bt_close)
val Dialog.tvTutorialsTip: TextView get() = findViewById(R.id.tvTutorialsTip)
