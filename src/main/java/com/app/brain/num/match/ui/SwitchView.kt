/*
 * Draws a pill-shaped toggle whose look follows one progress value from 0 to 1. The off track is
 * always painted, and the on-colour track is painted over it with alpha scaled by progress. A
 * white thumb moves right as progress grows. isChecked snaps progress to an end, while
 * animateToggle sets the new state and then animates progress toward it over 220 ms. A press
 * toggles unless TapGuard blocks taps.
 */
package com.app.brain.num.match.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import anim.SimpleAnimatorListener
import data.TapGuard
import res.ColorRes

public class SwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    @ColorInt
    var color = Color.RED
        set(value){
            // offPaint is refreshed from colorOff too, which keeps both track paints current.
            field = value
            onPaint.color = value
            offPaint.color = colorOff
            invalidate()
        }

    var colorOff = Color.parseColor("#dfdfdf")
        set(value){
            field = value
            offPaint.color = value
            invalidate()
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            // Snaps with no animation; animateToggle sets this first and then plays progress from
            // the old end.
            progress = when (value) {
                true -> 1f
                else -> 0f
            }
            invalidate()
        }

    private var progress: Float = 0f

    private val onPaint = Paint()

    private val thumbPaint = Paint()

    private val offPaint = Paint()

    private val trackRect = RectF()

    init {
        onPaint.also {
            it.isAntiAlias = true
            it.color = Color.RED
        }
        thumbPaint.also {
            it.isAntiAlias = true
            it.color = Color.WHITE
        }
        offPaint.also {
            it.isAntiAlias = true
            it.color = colorOff
        }

        // Runs through the color setter, replacing the red placed on onPaint above.
        color = resources.getColor(ColorRes.switchOn)
    }

    private val animator = ValueAnimator.ofFloat(0f, 1f)
    /**
     * check is the state being left, so the switch ends at !check; check = true plays progress 1 →
     * 0. Old listeners are removed because each call adds ones that capture its own check, and
     * leftovers would keep writing progress.
     */
    fun animateToggle(check: Boolean) {
        isChecked = !check
        when(animator.isRunning){
            true -> {
                animator.cancel()
            }
            else -> {}
        }
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        with(animator) {
            duration = 220
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val v = it.animatedFraction
                progress = when (check) {
                    true -> 1f - v
                    else -> v
                }
                ViewCompat.postInvalidateOnAnimation(this@SwitchView)
            }
            addListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    ViewCompat.postInvalidateOnAnimation(this@SwitchView)
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val strokeWidth = height * 0.05f
        onPaint.strokeWidth = strokeWidth
        offPaint.strokeWidth = strokeWidth
        // The track is inset by 5% of the height on every side; height 40 gives y 2 to 38 and
        // corner radius 18, so the ends are round.
        trackRect[strokeWidth, strokeWidth, width - strokeWidth] = height - strokeWidth
        val cornerRadius = trackRect.height() / 2F

        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, offPaint)

        onPaint.alpha = (255 * progress).toInt()
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, onPaint)

        val padding = strokeWidth + height * 0.1f
        val thumbRadius = (height - padding * 2) / 2f
        // The thumb centre travels over the width less padding and diameter: height 40 and width
        // 80 give padding 6, radius 14, and centre x 20 at progress 0 and 60 at 1.
        canvas.drawCircle(
            padding + thumbRadius + (width - padding * 2 - thumbRadius * 2F) * progress,
            height / 2f, thumbRadius, thumbPaint
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // While TapGuard blocks taps, returning false declines the gesture, so no further
                // events of it arrive here. Otherwise every ACTION_DOWN toggles.
                when(TapGuard.isBlocked()){
                    true -> return false
                    else -> animateToggle(isChecked)
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
