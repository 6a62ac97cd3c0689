/*
 * Coin shop dialog that returns its two buy buttons as click targets and applies the framework's
 * click background setting to them and to the close button.
 */
package app.dialog

import android.content.Context
import android.view.View

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.Tools

import kotlinx.android.synthetic.main.dialog_index_coin_shop_v2_layout.*

class CoinShopDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_index_coin_shop_v2_layout) {
    override fun onInitClick(): IntArray? {
        // Only the two buy ids are returned; the close button is not in this list.
        return intArrayOf(R.id.tvBuy1, R.id.tvBuy2)
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(tvBuy1, false)
        Tools.setOnclickBackground(tvBuy2, false)
        Tools.setOnclickBackground(fw_dialog_win_bt_close, false)
    }

}
