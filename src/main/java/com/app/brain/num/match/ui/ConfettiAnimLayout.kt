/*
 * Draws a confetti burst over whatever sits beneath this layout. postRestart hands a restart to
 * the main thread, where the Emitter fills its particle list with 30 to 59 bitmaps that have
 * random positions, sizes, speeds and wobble, and then requests a redraw. Each onDraw first moves
 * the emitter origin for the chosen generator mode, then paints every particle and advances it one
 * step. It drops particles older than their fade time and schedules another frame while any
 * remain. Particles move a fixed amount per frame, while fading is measured in wall-clock time
 * from their creation.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import res.DrawableRes

/** 负责绘制庆祝动画，该View覆盖在既有Layout上即可工作 */
class ConfettiAnimLayout
        @JvmOverloads
        constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
        ) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val colors =
        listOf(
            Color.parseColor("#f2d74a"),
            Color.parseColor("#f1757d"),
            Color.parseColor("#5989db")
        )
    private val confettiBitmap1 =
        BitmapFactory.decodeResource(context.resources, DrawableRes.confetti1)
    private val confettiBitmap2 =
        BitmapFactory.decodeResource(context.resources, DrawableRes.confetti2)
    private val confettiBitmap3 =
        BitmapFactory.decodeResource(context.resources, DrawableRes.confetti3)
    private val confettiBitmap4 =
        BitmapFactory.decodeResource(context.resources, DrawableRes.confetti4)

    // Indexed by Particle.bitmapIndex, which spawnParticles picks from 0 until this list's size.
    private val bitmaps =
        listOf(confettiBitmap1, confettiBitmap2, confettiBitmap3, confettiBitmap4)

    // Selects where updateOrigin puts the emitter: 0 is the view centre, 1 is centred horizontally
    // at 30% of the height, and any other value leaves the origin where it was.
    private var generator: Int = 0

    private var emitter = Emitter()

    // Bound to the main looper, so postRestart can be called from any thread while the restart
    // runs on the thread that runs onDraw.
    private val handler = Handler(Looper.getMainLooper())
    private val paint = Paint()
    private val dstRectF = RectF()
    private val srcRect = Rect()

    init {
        // We need our onDraw call below to get the ViewGroup drawn.
        setWillNotDraw(false)
        paint.isAntiAlias = true
    }

    // Draws each particle in its current state and then advances it, so a new particle is first
    // shown at its spawn position. Iterating from last to first lets removeAt(i) run without
    // shifting particles not yet visited.
    private fun drawParticles(canvas: Canvas) {
        val numParticles = emitter.particles.size
        val now = System.currentTimeMillis()

        for (i in numParticles - 1 downTo 0) {
            val particle: Particle = emitter.particles[i]
            paint.alpha = particle.alpha
            val bitmap = bitmaps[particle.bitmapIndex]
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            // Half the scaled bitmap size, so the destination box is centred on the particle: a
            // 20x10 bitmap at scale 2 becomes a 40x20 box around (x, y).
            val sx = srcRect.width() * particle.scaleX / 2
            val sy = srcRect.height() * particle.scaleY / 2
            dstRectF.set(
                particle.x - sx,
                particle.y - sy,
                particle.x + sx,
                particle.y + sy
            )
            canvas.drawBitmap(bitmap, srcRect, dstRectF, paint)
            // advance returns false once the particle has outlived its alphaDuration, and the
            // particle is removed after this draw.
            if (!particle.advance(now)) {
                emitter.particles.removeAt(i)
            }
        }

        // Keep redrawing while particles remain.
        if (emitter.particles.isNotEmpty()) {
            postInvalidateOnAnimation()
        }
    }

    private fun updateOrigin() {
        when (generator) {
            GENERATOR_EXPLOSION -> {
                emitter.origin.set(width / 2.0f, height / 2.0f)
            }
            1 -> {
                emitter.origin.set(width / 2.0f, 0.3f * height)
            }
        }
    }

    // The restart runs when the main-thread handler reaches it, after any work already queued
    // there.
    fun postRestart() {
        handler.post {
            restartAnimation()
        }
    }

    // Replaces all current particles with a fresh burst, because spawnParticles clears the list
    // first; calling this mid-animation restarts the burst rather than adding to it.
    private fun restartAnimation() {
        emitter.spawnParticles()
        invalidate()
        emitter.requestRedraw()
    }

    override fun onDraw(canvas: Canvas) {
        // calculate the origin point of emitter
        updateOrigin()

        // Draw confettis
        drawParticles(canvas)

        // Draw the view on top.
        super.onDraw(canvas)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // making sure onDraw is called again
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // making sure onDraw is called again
        ViewCompat.postInvalidateOnAnimation(this)
    }

    fun setGenerator(generator: Int) {
        this.generator = generator
    }

    // Owns the live particle list and the origin around which new particles are scattered;
    // updateOrigin rewrites that origin on every draw.
    inner class Emitter {
        // Particles that are still animating.
        val particles: MutableList<Particle> = java.util.ArrayList()
        var origin = PointF()

        private val minVelocityX = -3.0f
        private val maxVelocityX = 3.0f
        private val minVelocityY: Float
        private val maxVelocityY: Float

        private val minWobbleSpeedX = -0.01f
        private val minWobbleSpeedY = -0.01f
        private val maxWobbleSpeedX = 0.01f
        private val maxWobbleSpeedY = 0.01f

        private val minScaleX = 1.0f
        private val minScaleY = 1.0f

        private val maxScaleX = 3.0f
        private val maxScaleY = 3.0f

        init {
            // With minVelocityY at -4 and maxVelocityY at -8, the drawn vertical speed lies
            // between -8 and -4, so every particle starts moving upward.
            minVelocityY = -4.0f
            maxVelocityY = -8.0f
        }

        fun spawnParticles() {
            emitter.particles.clear()

            var x: Float
            var y: Float
            var velocityX: Float
            var velocityY: Float

            // Math.random() is below 1, so the count ranges from 30 to 59.
            val numParticles = (Math.random() * 30).toInt() + 30
            for (particleNumber in 0 until numParticles) {
                val particle: Particle = Particle()
                // Each particle starts up to 300 pixels from the origin on each axis, anywhere in
                // a 600x600 square.
                x = origin.x + (-300 + (Math.random() * 600)).toFloat()
                y = origin.y + (-300 + (Math.random() * 600)).toFloat()
                velocityX = (minVelocityX + Math.random() * (maxVelocityX - minVelocityX)).toFloat()
                velocityY = (minVelocityY + Math.random() * (maxVelocityY - minVelocityY)).toFloat()

                particle.x = x
                particle.y = y
                particle.velocityX = velocityX
                particle.velocityY = velocityY
                // Added to velocityY on each frame: a particle starting at -6 rises for 75 frames
                // before it falls.
                particle.gravity = 0.08f

                particle.colorIndex = (Math.random() * colors.size).toInt()
                particle.bitmapIndex = (Math.random() * bitmaps.size).toInt()
                particle.alpha = 255

                particle.scaleX =
                    (minScaleX + Math.random() * (maxScaleX - minScaleX)).toFloat()
                particle.scaleY =
                    (minScaleY + Math.random() * (maxScaleY - minScaleY)).toFloat()
                particle.wobbleSpeedX =
                    (minWobbleSpeedX + Math.random() * (maxWobbleSpeedX - minWobbleSpeedX)).toFloat()
                particle.wobbleSpeedY =
                    (minWobbleSpeedY + Math.random() * (maxWobbleSpeedY - minWobbleSpeedY)).toFloat()

                particles.add(particle)
            }
        }

        fun requestRedraw() {
            // Make sure we continue updating
            ViewCompat.postInvalidateOnAnimation(this@ConfettiAnimLayout)
        }
    }

    // State of one confetti piece. startTime is taken when the Particle is constructed, so its
    // lifetime counts from spawnParticles.
    inner class Particle {

        var x: Float = 0f
        var y: Float = 0f
        var velocityX: Float = 0f
        var velocityY: Float = 0f
        var gravity: Float = 0f
        var colorIndex: Int = -1
        var alpha: Int = 1
        var scaleX: Float = 0f
        var scaleY: Float = 1f

        var wobbleSpeedX: Float = 0f
        var wobbleSpeedY: Float = 0f
        var bitmapIndex: Int = 0

        var alphaDuration = 2000L
        var startTime: Long = System.currentTimeMillis()

        /**
         * Moves by the velocities once per call rather than by elapsed time, so the speed follows
         * the frame rate.
         */
        fun advance(now: Long): Boolean {
            // Update values
            x += velocityX
            y += velocityY
            velocityY += gravity

            // Fraction of alphaDuration elapsed since creation: 1800 ms of 2000 gives 0.9.
            val elapsedTime = (now - startTime).toFloat() / alphaDuration
            // Fully opaque for the first 80% of the lifetime, then a linear fade: at 0.9 alpha is
            // 255 * (1 - 0.5) = 127, and it reaches 0 at 1.0.
            if (elapsedTime > 0.8f) {
                alpha = (255 * (1 - (elapsedTime - 0.80f) / 0.2f)).toInt()
            }

            // Update wobble
            scaleX += wobbleSpeedX
            scaleY += wobbleSpeedY
            // Reverses the wobble at a scale of 1 or 3, so the scale swings back and forth across
            // the spawn range.
            if (scaleX <= 1.0f || scaleX >= 3.0f) {
                wobbleSpeedX *= -1f
            }
            if (scaleY <= 1.0f || scaleY >= 3.0f) {
                wobbleSpeedY *= -1f
            }

            // Returns false once elapsed time exceeds alphaDuration (2000 ms by default), which
            // tells drawParticles to remove this particle.
            return elapsedTime <= 1
        }

    }

    companion object {
        private const val GENERATOR_EXPLOSION = 0
    }
}
