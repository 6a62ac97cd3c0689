/*
 * Shows each added coin amount as a "+N" label that rises and fades from the lower middle of the
 * view. addCoin queues amounts under the queue lock and starts a timer. Every 320 ms the timer
 * hands one queued item to the UI thread, so a burst of coins is spaced out. Each item then runs
 * its own 1400 ms animation, joins floatingItems when that animation starts, and is dropped by
 * onDraw once its progress reaches 1.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.BaseTimerTask
import com.tjbaobao.framework.utils.Tools

import app.economy.TalentManager

class CoinAddAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Amounts waiting for the timer. Both addCoin and the timer's run touch this list, so each
     * locks it first.
     */
    private val queue = ArrayList<CoinItem>()
    private val floatingItems = ArrayList<CoinItem>()
    private val ticker = TickTask()
    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = Tools.spToPx(12F)
        textAlign = Paint.Align.CENTER
    }

    fun addCoin(amount: Int) {
        synchronized(queue) {
            val item = CoinItem().apply {
                value = amount
            }
            queue.add(item)
            // The timer starts with no delay, so the first coin shows at once. Later calls made
            // while it runs only enqueue.
            if (!ticker.isRunning) {
                ticker.startTimer(0L, 320L)
            }
        }
    }

    private inner class TickTask : BaseTimerTask() {
        val isRunning get() = !this.isCancel

        override fun run() {
            synchronized(queue) {
                if (queue.isNotEmpty()) {
                    val item = queue.first()
                    queue.removeAt(0)
                    // run executes on the timer, so the animation is posted through the view. While
                    // the view is detached, it waits in the view's queue until the view is attached.
                    this@CoinAddAnimView.post(AddCoinRunnable(item))
                } else {
                    // A tick that finds the queue empty stops the timer, and the next addCoin
                    // starts it again.
                    this.stopTimer()
                }
            }
        }

        private inner class AddCoinRunnable(
            private val item: CoinItem
        ) : Runnable {

            override fun run() {
                startAnimation(item)
            }
        }
    }

    /**
     * Progress follows the decelerated fraction, so the label rises quickly at first and slows
     * near the top.
     */
    private fun startAnimation(item: CoinItem) {
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1400
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                item.progress = animator.animatedFraction
                ViewCompat.postInvalidateOnAnimation(this@CoinAddAnimView)
            }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationStart(animator: Animator) {
                    floatingItems.add(item)
                }
            })
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(floatingItems) {
            // The loop walks backwards so that removeAt(i) on a finished item does not shift an
            // item not yet visited.
            for (i in floatingItems.size - 1 downTo 0) {
                val item = floatingItems[i]
                val text = "+${item.value}"
                val progress = item.progress

                // The baseline moves from 75% to 25% of the height. For a 400 px view it goes from
                // y 300 at progress 0 to y 100 at progress 1.
                val yOffset = height * 0.5f * progress

                canvas.save()
                canvas.scale(1f, 1f, width / 2f, height * 0.75f - yOffset)

                // The colour compares the amount with the online coin rate. With a rate of 10,
                // amounts up to 10 are white, up to 20 yellow, and above that red.
                val rate = TalentManager.getOnlineCoinRate()
                textPaint.color = when {
                    item.value <= rate -> Color.WHITE
                    item.value <= rate * 2 -> Color.YELLOW
                    else -> Color.RED
                }
                textPaint.alpha = ((1 - progress) * 255).toInt()
                canvas.drawText(text, width / 2f, height * 0.75f - yOffset, textPaint)
                canvas.restore()

                // The last animator update sets progress to exactly 1, already fully transparent.
                // The item is therefore dropped on the draw that follows that update.
                if (progress == 1f) {
                    floatingItems.removeAt(i)
                }
            }
        }
    }

    private class CoinItem {
        var value = 0
        var progress = 0f
    }
}
