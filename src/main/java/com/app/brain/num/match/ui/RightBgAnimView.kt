/*
 * Draws a ring of copies of one bitmap, like rays, around a point set by the weight fields, and
 * keeps it spinning. A linear ValueAnimator cycles the angle from 0 to 360 degrees every 30
 * seconds, repeating forever, and each update stores the angle and schedules a redraw. The
 * animator is started on attach and cancelled on detach. It is paused or resumed when visibility
 * changes.
 */
package com.app.brain.num.match.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import res.DrawableRes

class RightBgAnimView
        @JvmOverloads
        constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
        ) :
    View(
        context,
        attrs,
        defStyleAttr
    ) {

    private var rotation = 0f

    private val animator = ValueAnimator.ofFloat(0f, 360f)

    private val bitmap = BitmapFactory.decodeResource(this.resources, DrawableRes.rightBg)

    private val srcRect: Rect = Rect()

    private val dstRect: RectF = RectF()

    var centerXWeight: Float = 0.5f

    var centerYWeight: Float = 0.4f

    var itemHeightWeight:Float = 0.5f

    var itemWidthWeight: Float = 0.15f

    var rightNum = 24

    init {

        startAnimation()
    }

    private fun startAnimation() {

        animator.addUpdateListener { updateRotation(it) }

        animator.interpolator = LinearInterpolator()

        animator.repeatCount = ValueAnimator.INFINITE

        animator.duration = 30000

        animator.start()
    }

    private fun updateRotation(valueAnimator: ValueAnimator) {
        rotation = valueAnimator.animatedValue as Float

        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        srcRect.set(0, 0, bitmap.width, bitmap.height)

        val cx = width * centerXWeight
        val cy = height * centerYWeight
        // Rotates the canvas around the centre so the whole ring turns by the animated angle.
        canvas.rotate(rotation, cx, cy)

        val itemHeight = height * itemHeightWeight
        val itemWidth = width * itemWidthWeight / 2
        // Each copy spans from the centre upward by itemHeight. Its full width is itemWidthWeight
        // of the view width.
        dstRect.set(cx - itemWidth, cy - itemHeight, cx + itemWidth, cy)

        repeat(rightNum) {
            // The rotations accumulate, which spaces the copies evenly: with 24 copies each sits
            // 15 degrees from the last, and the final one returns to the starting angle.
            canvas.rotate(360f / rightNum, cx, cy)
            canvas.drawBitmap(bitmap, srcRect, dstRect, null)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if(visibility == VISIBLE) {
            animator.resume()
        }else {
            animator.pause()
        }
    }
}
