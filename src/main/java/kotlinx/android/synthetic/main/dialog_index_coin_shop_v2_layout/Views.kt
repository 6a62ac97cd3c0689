package kotlinx.android.synthetic.main.dialog_index_coin_shop_v2_layout

// The views of layout dialog_index_coin_shop_v2_layout that its code reaches by id (in place of the Kotlin Android Extensions plugin).

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.logic.pop.sudoku.brain.mi.R

val Dialog.tvBuy1: TextView get() = findViewById(R.id.tvBuy1)
val Dialog.tvBuy2: TextView get() = findViewById(R.id.tvBuy2)
val Dialog.fw_dialog_win_bt_close: View get() = findViewById(R.id.fw_dialog_win_bt_close)
