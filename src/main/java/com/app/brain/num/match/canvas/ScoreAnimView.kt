/*
 * Shows floating "+score" labels that fade out and drift upward. showScore adds a ScoreInfo entry
 * and starts a ValueAnimator that changes its alpha and y on each frame and requests a redraw.
 * When the animator ends, it removes the entry. onDraw paints every entry still in the list at its
 * current alpha and position.
 */
package com.app.brain.num.match.canvas

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import anim.SimpleAnimatorListener
import res.ColorRes
import util.ScreenUtil

class ScoreAnimView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val paint = Paint().apply {
        color = context.resources.getColor(ColorRes.primary)
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        typeface = Typeface.createFromAsset(context.assets, "font/ALS_Hauss_Bold.otf")
    }
    /**
     * Total upward travel of a label over its animation.
     */
    private val riseDistance = ScreenUtil.dp(40f)
    /**
     * Entries are added by showScore and removed when their animator ends, and onDraw iterates
     * over the entries still present.
     */
    private val scoreItems = ArrayList<ScoreInfo>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        // Text size scales with the view's width: a 900-pixel-wide view gives 900 / 9 * 0.65 = 65
        // pixels.
        paint.textSize = width / 9f * .65f
        val fontMetrics = paint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        for (scoreItem in scoreItems) {
            val x = scoreItem.x
            val y = scoreItem.y
            paint.alpha = scoreItem.alpha
            // The given y is treated as the label's vertical centre, not its baseline.
            canvas.drawText("+${scoreItem.score}", x, y - top / 2 - bottom / 2, paint)
        }
    }

    fun showScore(score: Int, x: Float, y: Float) {
        val scoreInfo = ScoreInfo().apply {
            this.score = score
            this.x = x
            this.y = y
            this.alpha = 255
        }
        scoreItems.add(scoreInfo)
        // Shows the label at full alpha right away, before the start delay elapses.
        ViewCompat.postInvalidateOnAnimation(this)
        val alphaAnim = ValueAnimator.ofInt(255, 0).apply {
            duration = 2000
            interpolator = DecelerateInterpolator(2f)
        }
        alphaAnim.addListener(object : SimpleAnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                scoreItems.remove(scoreInfo)
            }
        })
        alphaAnim.addUpdateListener {
            // y is the original position captured by the closure, so the label rises by the
            // interpolated fraction of riseDistance; at a fraction of 0.5 it sits 20dp above its
            // start.
            scoreInfo.y = y - riseDistance * it.animatedFraction
            scoreInfo.alpha = it.animatedValue as Int
            ViewCompat.postInvalidateOnAnimation(this)
        }
        alphaAnim.startDelay = 80
        alphaAnim.start()
    }

    inner class ScoreInfo {
        var score = 0
        var x = 0f
        var y = 0f
        var alpha = 0
    }
}
