/*
 * Draws a circle with a wave that scrolls sideways and rises from the bottom to a level set by
 * progress. A star in the middle is filled by the same wave in a darker color. Paths, gradient and
 * animations are built lazily on the first onDraw, once width and height are known, and are never
 * rebuilt, so progress only takes effect if set before that first draw. One endless animator
 * shifts the wave left and requests each redraw, while a one-shot animator lifts the wave into
 * place. Attach, detach and visibility changes start, cancel, pause or resume the endless
 * animator.
 */
package com.app.brain.num.match.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.FloatRange
import androidx.core.view.ViewCompat

class CalendarMedalProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#FCB801")
    }
    private val circlePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#AEE5FF")
    }
    private val backPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#7db7d3")
    }
    private val bounds: RectF = RectF()
    private val wavePath = Path()
    private val outlinePath = Path()

    init {
        // Software rendering gives the view its own bitmap, so the SRC_IN fill in onDraw keeps
        // wave pixels only where the view has already drawn, here the circle.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Star vertices as fractions of the star's box, traced after the top point (0.5, 0) that
     * buildShapePath starts from; the last one joins back to the top when the path is filled.
     */
    private val shapePoints = arrayOf(
        PointF(0.354f, 0.343f),
        PointF(0.0f, 0.379f),
        PointF(0.267f, 0.633f),
        PointF(0.192f, 1.0f),
        PointF(0.5f, 0.812f),
        PointF(0.808f, 1.0f),
        PointF(0.733f, 0.633f),
        PointF(1.0f, 0.379f),
        PointF(0.646f, 0.343f)
    )
    private val xferMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private lateinit var shader: LinearGradient
    private var animator: ValueAnimator? = null
    private var offsetX = 0f
    private var offsetY = 0f

    private var initialized = false

    @FloatRange(from = 0.0, to = 1.0)
    private var progress = 0.5f

    private fun updateOffsetX(anim: ValueAnimator) {
        offsetX = anim.animatedValue as Float
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * No invalidate here: the endless offsetX animator already requests a frame on each update,
     * and that redraw picks up this offset too.
     */
    private fun updateOffsetY(anim: ValueAnimator) {
        offsetY = anim.animatedValue as Float
    }

    /**
     * Called with a 0.6 box and 0.2 padding, so on a 100 px square view the star spans 20 to 80 on
     * both axes.
     */
    private fun buildShapePath(w: Float, h: Float, paddingX: Float, paddingY: Float) {
        outlinePath.moveTo(0.5f * w + paddingX, paddingY)
        for (point in shapePoints) {
            outlinePath.lineTo(point.x * w + paddingX, point.y * h + paddingY)
        }
    }

    private fun setupWave() {
        // The flag limits this to one run; the paths are only appended to, so a second run would
        // add a second copy.
        if (!initialized) {
            initialized = true
            shader = LinearGradient(
                width / 2f, 0F, width / 2f, height.toFloat(),
                intArrayOf(-0x100, Color.parseColor("#FCB801")), null, Shader.TileMode.MIRROR
            )

            // Starts the wave one full height down, below the view; the rising animator brings it
            // to 0.
            offsetY = height.toFloat()
            val amplitude = height * 0.05f
            val waveWidth = width * 0.25f
            val yPos = height * (1f - progress)
            wavePath.moveTo(0f, yPos)
            // Each pass adds a crest and a trough, each 2 × 0.25 = half a width across, so one
            // pass spans a full width and two passes span 2 × width; a 400 px view gives 200 px
            // segments and an 800 px wave. Shifting by -width then lands on an identical shape, so
            // the offsetX loop repeats without a visible jump.
            for (i in 0 until 2) {
                wavePath.rQuadTo(waveWidth, -amplitude, waveWidth * 2, 0f)
                wavePath.rQuadTo(waveWidth, amplitude, waveWidth * 2, 0f)
            }

            // Closes the wave down to the bottom edge so it fills as a solid body below the wave
            // line.
            wavePath.lineTo(width * 2f, height.toFloat())
            wavePath.lineTo(0f, height.toFloat())
            wavePath.lineTo(0f, yPos)

            buildShapePath(width * 0.6f, height * 0.6f, width * 0.2f, height * 0.2f)

            startAnimations()
        }
    }

    private fun startAnimations() {
        // 0 to -width is exactly one wave period, matching the loop in setupWave.
        animator = ValueAnimator.ofFloat(0f, -width.toFloat()).apply {
            addUpdateListener(::updateOffsetX)
            duration = 1500L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        // Rises from one height below to 0 over 1.2 s after a 180 ms delay, slowing towards the
        // end.
        ValueAnimator.ofFloat(height.toFloat(), 0f).apply {
            duration = 1200L
            startDelay = 180
            interpolator = DecelerateInterpolator()
            addUpdateListener(::updateOffsetY)
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    // The wave cancelled at detach runs again once the view is back in a window.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator?.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        setupWave()
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, circlePaint)
        canvas.save()

        // Both passes share this paint, so its color, xfermode and shader are set again before
        // each one.
        fillPaint.color = Color.parseColor("#FCB801")
        // The translate sits between save and restore, so the star layer below starts from an
        // untranslated canvas.
        canvas.translate(offsetX, offsetY)
        fillPaint.xfermode = xferMode
        fillPaint.shader = shader
        canvas.drawPath(wavePath, fillPaint)
        canvas.restore()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // A fresh transparent layer holds only the star, so the next SRC_IN pass clips the darker
        // wave to the star; restoreToCount composites the layer and also undoes the second
        // translate.
        val saved = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(outlinePath, backPaint)
        fillPaint.color = Color.parseColor("#eb8d10")
        canvas.translate(offsetX, offsetY)
        fillPaint.xfermode = xferMode
        fillPaint.shader = null
        canvas.drawPath(wavePath, fillPaint)
        canvas.restoreToCount(saved)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Pausing while not visible stops the endless animator and, with it, the redraws it
        // requests.
        if (visibility == VISIBLE) {
            animator?.resume()
        } else {
            animator?.pause()
        }
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        this.progress = progress
    }
}
