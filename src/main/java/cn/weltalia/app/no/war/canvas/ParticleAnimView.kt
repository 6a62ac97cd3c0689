/*
 * Draws short-lived square particle bursts: spawn adds particles at the centre of a square region,
 * and each onDraw pass paints them, moves them by a fixed step and fades them out over 580 ms from
 * their creation. Both methods lock the particle list, so spawn may be called off the UI thread.
 * Each pass that still has a visible particle requests another frame, so drawing stops by itself
 * once the list empties.
 */
package cn.weltalia.app.no.war.canvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

    class ParticleAnimView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : View(context, attrs, defStyle) {

        private val paint = Paint()

        private val particles = mutableListOf<Particle>()
        private val minCount = 10    //爆炸都是最小生成数量
        private val maxCount = 15    //爆炸都是最大生成数量

        private val drift = 5f      //每个方向最大速度

        private val durationMillis: Long = 580

        private val bounds = RectF()

        init {
            paint.isAntiAlias = true
        }

        /**
         * x and y are the top-left corner of a square of side size, and the particles start at its
         * centre; for size 40 each particle side is between 4 and 12.
         */
        fun spawn(x: Float, y: Float, color: Int, size: Float) {
            synchronized(particles) {
                val minSize = size * 0.1f
                val maxSize = size * 0.3f
                // Math.random() stays below 1, so this yields 10 to 14 particles, never maxCount.
                val count = minCount + (Math.random() * (maxCount - minCount)).toInt()
                repeat(count) {
                    val particle = Particle().apply {
                        this.x = x + size / 2
                        this.y = y + size / 2
                        this.size = minSize + (Math.random() * (maxSize - minSize)).toFloat()
                        this.alpha = 255
                        this.color = color
                        // Each axis gets a speed in [-5, 5) pixels per drawn frame, so the burst
                        // scatters in all directions.
                        velocityX = -drift + (Math.random() * (drift + drift)).toFloat()
                        velocityY = -drift + (Math.random() * ((drift + drift))).toFloat()
                    }
                    particles.add(particle)
                }
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }

        override fun onDraw(canvas: Canvas) {
            synchronized(particles) {
                val currentTime = System.currentTimeMillis()
                var animate = false

                // 遍历粒子并绘制
                for (i in particles.indices.reversed()) {
                    val particle = particles[i]
                    // 绘制粒子
                    paint.alpha = particle.alpha
                    // The color passed to spawn acts as a code here: 1 selects green and any other
                    // value yellow.
                    paint.color = if (particle.color == 1) colorGreen else colorYellow
                    bounds.set(
                        particle.x,
                        particle.y,
                        particle.x + particle.size,
                        particle.y + particle.size
                    )
                    // Setting the color also replaces the paint's alpha, so the fade alpha has to
                    // be applied after it.
                    paint.alpha = particle.alpha
                    canvas.drawRect(bounds, paint)

                    // 计算时间进度
                    val progress = (currentTime - particle.startTime) / durationMillis.toFloat()

                    // 更新粒子位置和透明度
                    particle.x += particle.velocityX
                    particle.y += particle.velocityY
                    particle.alpha = maxOf(0, (255 * (1 - progress)).toInt())

                    if (particle.alpha > 0) {
                        animate = true
                    } else {
                        particles.removeAt(i)
                    }
                }

                // 如果还有活动的粒子，继续刷新视图
                if (animate) {
                    ViewCompat.postInvalidateOnAnimation(this)
                }
            }
        }

        inner class Particle {
            var x = 0f
            var y = 0f
            var size = 0f
            var alpha = 0
            var color = 0
            var velocityX = 0f
            var velocityY = 0f
            var startTime = System.currentTimeMillis()

        }

        companion object {
            val colorGreen = Color.parseColor("#68b51a")
            val colorYellow = Color.parseColor("#edbd31")
        }
    }
