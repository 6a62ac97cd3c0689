/*
 * Shows a trophy picture with a caption over drifting particle bitmaps, clipped to the view.
 * showTrophy places a pending entry off one side and slides it to the centre while the current
 * entry slides out; when the incoming slide ends, it becomes current. A looping animator advances
 * every particle each frame, and onDraw paints the particles, then current, then pending. Flings
 * are reported to one listener as forward or backward by the sign of their horizontal velocity.
 */
package com.app.brain.num.match.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import anim.SimpleAnimatorListener
import gesture.BaseGestureListener
import gesture.GestureHelper
import res.DrawableRes
import util.ScreenUtil
import kotlin.math.cos
import kotlin.math.sin

public class TrophyImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object

    /**
     * current rests or slides out and pending slides in; both are drawn during a slide.
     */
    private var current: AnimInfo? = null
    private var pending: AnimInfo? = null

    private var listener: OnTrophyImageListener? = null

    private val bitmapOn = BitmapFactory.decodeResource(context.resources, DrawableRes.trophyOn)
    private val bitmapOff = BitmapFactory.decodeResource(context.resources, DrawableRes.trophyOff)

    private val handler = Handler(Looper.getMainLooper())

    private val textPaint = Paint()

    private val barHeight by lazy { ScreenUtil.statusBarHeight() }

    /**
     * Only its frames matter: the update listener added in spawnParticles moves the particles.
     */
    private val rotationAnimator = ValueAnimator.ofFloat(0f, 360f)

    private val particlePaint = Paint()

    private val particles = mutableListOf<Particle>()

    private val particleBitmap = BitmapFactory.decodeResource(context.resources, DrawableRes.particle)

    init {
        textPaint.also {
            it.isAntiAlias = true
            it.color = Color.parseColor("#303030")
            it.textAlign = Paint.Align.CENTER
        }
        particlePaint.also {
            it.isAntiAlias = true
            it.color = Color.BLACK
            it.style = Paint.Style.FILL
        }
    }

    private val gestureDetector = GestureHelper(context).also {
        it.setListener(SwipeCallback())
    }

    /**
     * Returning true keeps every event of the gesture coming to the helper.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    inner class SwipeCallback : BaseGestureListener() {

        override fun onStateChanged(pointerCount: Int) {}

        override fun onFling(velocityX: Float, velocityY: Float) {
            when {
                velocityX > 0 -> listener?.onForward()
                else -> listener?.onBackward()
            }
        }

        override fun onScroll(startX: Float, startY: Float, offsetX: Float,
                              offsetY: Float) {}
    }

    /**
     * leftToRight true starts the new entry centred at 1.5 × width and sends the current one to
     * −0.5 × width; false mirrors this. With width 400, the new entry moves 600 → 200 and the old
     * one 200 → −200, both in 280 ms.
     */
    fun showTrophy(trophyType: Int, text: String, leftToRight: Boolean) {
        // The same trophy is already shown: only refresh it
        if (current != null && current!!.text == text) {
            // Only current is compared, so a request matching an entry still sliding in takes the
            // full path below. If the view is unmeasured, even the refresh is skipped.
            if (current != null && trophyType == current!!.type) {
                when {
                    width != 0 && height != 0 -> {
                        ViewCompat.postInvalidateOnAnimation(this)
                        startRotation()
                    }
                    else -> {
                    }
                }
                return
            }
        }

        // Size is checked again when the posted work runs; if it is still zero, the request is
        // dropped, not retried.
        handler.post{
            when {
                width == 0 || height == 0 -> {
                }
                else -> {
                    // Replacing pending mid-slide leaves the older entry undrawn, since onDraw
                    // paints only current and pending.
                    pending = AnimInfo().also {
                        it.type = trophyType
                        it.text = text
                        when (leftToRight) {
                            true -> {
                                it.x = width * 1.5f
                                it.y = height / 2f
                                animateCurrent(-width * 0.5f)
                            }
                            else -> {
                                it.x = -width * 0.5f
                                it.y = height / 2f
                                animateCurrent(width * 1.5f)
                            }
                        }
                    }
                    animatePending(width * 0.5f)
                    ViewCompat.postInvalidateOnAnimation(this)
                    spawnParticles()
                    startRotation()
                }
            }
        }
    }

    inner class AnimInfo {
        var x: Float = 0f
        var y: Float = 0f
        /**
         * 1 selects bitmapOn; any other value selects bitmapOff.
         */
        var type: Int = 0
        var text: String = ""
    }

    private fun animateCurrent(x: Float) {
        when (current) {
            null -> {
            }
            else -> {
                // Captured so the slide keeps moving this entry after current is reassigned. With
                // no end listener, it stays current, off to the side, until the incoming slide
                // ends.
                val outgoing = current
                ValueAnimator.ofFloat(outgoing!!.x, x).also {
                    it.duration = 280
                    it.addUpdateListener{
                        outgoing.x = it.animatedValue as Float
                        ViewCompat.postInvalidateOnAnimation(this@TrophyImageView)
                    }
                    it.start()
                }
            }
        }
    }

    private fun animatePending(x: Float) {
        when (pending) {
            null -> {
            }
            else -> {
                val incoming = pending
                val animator =
                    ValueAnimator.ofFloat(pending!!.x, x).also {
                        it.duration = 280
                        it.addUpdateListener{
                            incoming!!.x = it.animatedValue as Float
                            ViewCompat.postInvalidateOnAnimation(this@TrophyImageView)
                        }
                        it.addListener(object : SimpleAnimatorListener {
                            override fun onAnimationEnd(animation: Animator?) {
                                // Only when the slide ends does the incoming entry become current.
                                // Until then both are drawn. A slide overtaken by a newer entry
                                // promotes nothing; the newer slide's end does.
                                if (pending === incoming) {
                                    current = pending
                                    pending = null
                                }
                            }
                        })
                    }
                animator.start()
            }
        }
    }

    /**
     * One orbiting sprite: x, y is its centre on an ellipse about the view centre, size is half
     * its square's side, rotation is a fixed tilt, and speed is the degrees added per frame.
     */
    inner class Particle {

        internal var x: Float = 0f
        internal var y: Float = 0f
        internal var size: Float = 0f
        internal var radiusX: Float = 0f
        internal var radiusY: Float = 0f
        internal var rotation: Float = 0f
        internal var side = (Math.random() * 2).toInt()
        internal var angle: Float = 0f
        internal var speed: Float = 0f
        var flip = true
        var alpha: Int = 255

        /**
         * Tilt pivot, offset from the view centre by half the radii; it does not follow the
         * particle.
         */
        internal val screenX: Float
            get() = width / 2f + radiusX / 2f

        internal val screenY: Float
            get() = height / 2f + radiusY / 2f

        // Moves the particle along an ellipse around the view centre
        fun advance() {
            // Speed can be negative and % keeps the sign, so angle lies in (−360, 360). For
            // example, 0.1 − 0.2 gives −0.1, which cos and sin treat as 359.9, while the side test
            // below sees it as under 180.
            angle = (angle + speed) % 360
            when (flip) {
                true -> {
                    when {
                        angle < 180 ->  side = 1
                        else -> side = 0
                    }
                }
                else -> {
                }
            }
            // Converts degrees to radians; angle 90 with radiusY 50 puts y 50 below the centre.
            x = width / 2f + (radiusX * cos(angle * 2 * Math.PI / 360)).toFloat()
            y = height / 2f + (radiusY * sin(angle * 2 * Math.PI / 360)).toFloat()
        }
    }

    private fun spawnParticles() {
        // Particles are built once, on the first call with a measured width, so the listener is
        // added to rotationAnimator only once.
        when (particles.isEmpty() && width != 0) {
            true -> {
                var i = 0
                while (i < 8) {
                    val particle = Particle()
                    with(particle) {
                        // radiusX spans 0.15 to 0.45 of the width, which is 60 to 180 for width
                        // 400; radiusY does likewise with the height.
                        radiusX = width * 0.15f + (Math.random() * width * 0.3f).toFloat()
                        radiusY = height * 0.15f + (Math.random() * height * 0.3f).toFloat()
                        size = (height * 0.1 + Math.random() * height * 0.15).toFloat()
                        rotation = (Math.random() * 15).toFloat()
                        angle = (Math.random() * 360).toFloat()
                        // This local side only picks the direction; the speed magnitude lands
                        // between 0.03 and 0.33 degrees per frame.
                        val side = (Math.random() * 2).toInt()
                        val speed = (Math.random() * 0.3f).toFloat()
                        this.speed = when (side) {
                            0 -> -(speed + 0.03f)
                            else -> speed + 0.03f
                        }
                        alpha = 30 + (Math.random() * 150).toInt()
                    }
                    particles.add(particle)
                    i++
                }
                with(rotationAnimator) {
                    duration = 2800
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    addUpdateListener{
                        for (particle in particles) {
                            particle.advance()
                        }
                        ViewCompat.postInvalidateOnAnimation(this@TrophyImageView)
                    }
                }
            }
            else -> {
            }
        }
    }

    private val srcRect = Rect()
    private val dstRect = RectF()
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // dstRect is reused: first as the clip bounds, then as each particle's and trophy's
        // target.
        dstRect[0f, 0f, width.toFloat()] = height.toFloat()
        canvas.clipRect(dstRect)

        drawParticles(canvas, 0)

        if (current != null) {
            drawEntry(canvas, current!!)
        }
        if (pending != null) {
            drawEntry(canvas, pending!!)
        }
    }

    private fun startRotation() {
        rotationAnimator.start()
    }

    /**
     * Freezes the particles in place; the next showTrophy that reaches startRotation moves them
     * again.
     */
    fun stopRotation() {
        rotationAnimator.cancel()
    }

    private fun drawParticles(canvas: Canvas, baseline: Int) {
        for (particle in particles) {
            // save and restore keep one particle's tilt from carrying over to the next.
            canvas.save()
            canvas.rotate(particle.rotation, particle.screenX, particle.screenY)

            srcRect[0, 0, particleBitmap.width] = particleBitmap.height
            dstRect[particle.x - particle.size, particle.y - particle.size, particle.x + particle.size] = particle.y + particle.size
            particlePaint.alpha = particle.alpha
            canvas.drawBitmap(particleBitmap, srcRect, dstRect, particlePaint)
            canvas.restore()
        }

    }

    private fun drawCenteredText(
        canvas: Canvas,
        x: Float,
        y: Float,
        textSize: Float,
        text: String
    ) {
        textPaint.textSize = textSize
        val metrics = textPaint.fontMetrics
        // Subtracting half of top and bottom centres the font box on y: top −20 and bottom 5 give
        // a baseline 7.5 below y.
        canvas.drawText(text, x, y - metrics.top / 2 - metrics.bottom / 2, textPaint)
    }

    private fun drawEntry(canvas: Canvas, info: AnimInfo) {

        val trophyBitmap: Bitmap
        val intrinsicHeight: Int
        val intrinsicWidth: Int

        when (info.type) {
            1 -> {
                intrinsicWidth = bitmapOn.width
                intrinsicHeight = bitmapOn.height
                trophyBitmap = bitmapOn
            }
            else -> {
                intrinsicWidth = bitmapOff.width
                intrinsicHeight = bitmapOff.height
                trophyBitmap = bitmapOff
            }
        }

        srcRect[0, 0, intrinsicWidth] = intrinsicHeight

        // The trophy fills the height left after the status bar and vertical padding, keeping the
        // bitmap's aspect. Height 600, bar 60 and padding 20 each give h 500, and a 300×400 bitmap
        // gets w 375, top 80 and bottom 580.
        val h = (height - barHeight - paddingTop - paddingBottom).toFloat()
        val w = srcRect.width() * h / srcRect.height()

        dstRect[info.x - w / 2f, (barHeight + paddingTop).toFloat(), info.x + w / 2f] =
            barHeight + h + paddingTop
        canvas.drawBitmap(trophyBitmap, srcRect, dstRect, null)

        // The caption sits 83% of the way down the trophy rectangle and is sized at 0.04095 of its
        // height, about 20.5 for h 500.
        drawCenteredText(
            canvas, dstRect.centerX(), dstRect.top + dstRect.height() * 0.83f,
            dstRect.height() * 0.0819f * 0.5f, info.text
        )
    }

    interface OnTrophyImageListener {
        fun onForward()
        fun onBackward()
    }

    /**
     * Holds one listener only; a later call replaces it.
     */
    fun setOnTrophyImageListener(listener: OnTrophyImageListener) {
        this.listener = listener
    }
}
