/*
 * Abstract purchase dialog for two items, a bomb and a zoom, where subclasses decide availability
 * through canBuyBomb and canBuyZoom. Clicking either registered button dismisses the dialog when
 * the check passes. Otherwise it shows the noAd toast and sends an ad_fail event to ABTest,
 * labelled with the item.
 */
package app.dialog

import android.content.Context
import android.view.View

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.Tools
import com.selvinor.ab.test.ABTest

abstract class TalentsBuyDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_talents_buy_layout) {

    override fun onInitClick(): IntArray? {
        return intArrayOf(R.id.tvBuyOnce, R.id.tvBuyBomb)
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvBuyBomb -> {
                if (canBuyBomb()) {
                    dismiss()
                } else {
                    Tools.showToast(context.getString(R.string.noAd))
                    ABTest.getInstance(null).event("ad_fail", "炸弹购买")
                }
            }
            R.id.tvBuyOnce -> {
                if (canBuyZoom()) {
                    dismiss()
                } else {
                    Tools.showToast(context.getString(R.string.noAd))
                    ABTest.getInstance(null).event("ad_fail", "放大镜购买")
                }
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Returns true when the zoom purchase may go ahead; false leads to the toast and the ABTest
     * event instead of dismissal.
     */
    abstract fun canBuyZoom(): Boolean

    abstract fun canBuyBomb(): Boolean
}
