/*
 * Shows the player's coin balance in an inflated text view and animates it toward new values.
 * updateCoin writes the CoinManager text at once. setCoin instead counts from the number currently
 * displayed to the target during a short ValueAnimator run, and each frame is reformatted through
 * CoinManager.
 */
package cn.weltalia.app.no.war.ui

import app.economy.CoinManager

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.logic.pop.sudoku.brain.mi.R

class GameCoinLayout : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.game_coin_anim_layout, this)
    }

    /**
     * Only one count animation is kept at a time, and animateCoin replaces it on each call.
     */
    private var animator: ValueAnimator? = null

    fun updateCoin() {
        findViewById<TextView>(cn.weltalia.app.no.war.R.id.tvCoin).text = CoinManager.getCoinText()
    }

    fun setCoin(coin: Long) {
        val tvCoin = findViewById<TextView>(cn.weltalia.app.no.war.R.id.tvCoin)
        animateCoin(tvCoin, coin)
    }

    fun animateCoin(textView: TextView, number: Long) {
        // The start value is read back from the shown text: "12k" becomes 12 * 1000 = 12000. Text
        // that does not parse as an integer, such as "1.5k", falls back to 0, so the count starts
        // from zero.
        val current = try {
            if (textView.text.contains("k")) {
                textView.text.toString().replace("k", "").toInt() * 1000
            } else textView.text.toString().toInt()
        } catch (e: Exception) {
            0
        }
        // Cancelling first stops an earlier animator from writing over the same text view.
        animator?.cancel()
        animator = ValueAnimator.ofInt(current, number.toInt())
        animator?.run {
            duration = 128
            addUpdateListener(CoinUpdateListener(textView))
            start()
        }
    }

    /**
     * 定义ValueAnimator的监听器
     */
    private class CoinUpdateListener(textView: TextView) :
        ValueAnimator.AnimatorUpdateListener {
        private val textView: TextView

        /*
      * 构建时，传输textView
      */
        init {
            this.textView = textView
        }

        /**
         * Each frame turns the interpolated Int into display text via CoinManager.format, and that
         * text is what the next animateCoin call parses as its start value.
         */
        override fun onAnimationUpdate(animator: ValueAnimator) {
            // 获取当前计算的数值
            val animatedValue = animator.animatedValue as Int
            // 设置当前数值textview
            textView.text = CoinManager.format(animatedValue.toLong())
        }
    }
}
