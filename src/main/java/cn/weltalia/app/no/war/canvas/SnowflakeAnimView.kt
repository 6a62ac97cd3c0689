/*
 * Draws up to 10 rotating, translucent copies of one bitmap that fall from the top edge and
 * respawn there once they leave the view. A ValueAnimator started in the constructor keeps
 * requesting redraws, and onDraw both paints and advances each visible flake, so speeds are per
 * drawn frame. Flakes are created on the first draw, when width and height are known, and appear
 * one at a time, 200 ms apart. With two or fewer cores nothing is drawn.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.view.ViewCompat

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.set

class SnowflakeAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val animationEnabled = Runtime.getRuntime().availableProcessors() > 2

    private val paint = Paint()

    private val flakes = mutableListOf<Snowflake>()

    private var startTime = 0L

    private val bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_box_bg)

    private val bounds = RectF()
    private val srcRect = Rect()

    init {
        paint.isAntiAlias = true
        // An alpha of 80 out of 255 leaves every flake mostly transparent.
        paint.alpha = 80
        FrameTicker().start()
    }

    /** 立即生成所有初始雪花 */
    private fun spawnAll() {
        repeat(10) { i ->
            val flake = Snowflake().apply {
                this.index = i
            }
            resetFlake(flake)
            flakes.add(flake)
        }
    }

    /**
     * For a 1080 by 1920 view the sideways speed is 1 to about 3.2 pixels per frame with a random
     * sign, the falling speed 2 to about 9.7, and the side 30 to 100 percent of the bitmap width.
     */
    private fun resetFlake(flake: Snowflake) {
        val speedRangeX = width * 0.002f   // 最大横向速度
        val speedRangeY = height * 0.004f  // 最大下落速度
        flake.x = (Math.random() * width).toFloat()
        flake.y = 0f
        flake.velocityX = 1f + (Math.random() * speedRangeX).toFloat()
        if ((Math.random() * 2).toInt() == 0) {
            flake.velocityX = -flake.velocityX
        }
        flake.velocityY = 2f + (Math.random() * speedRangeY).toFloat()
        flake.scale = (0.3f + (Math.random() * 0.7f)).toFloat() * bitmap.width
        flake.rotation = 0f
    }

    override fun onDraw(canvas: Canvas) {
        if (!animationEnabled) {
            return
        }
        super.onDraw(canvas)
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        if (flakes.isEmpty()) {
            spawnAll()
        }

        // Flake i is first drawn once at least (i + 1) * 200 ms have passed since the first draw,
        // so the tenth waits 2 s.
        val index = (System.currentTimeMillis() - startTime) / 200
        for (flake in flakes) {
            if (index <= flake.index) {
                continue
            }
            val half = flake.scale / 2f
            // The target is a square centred on the flake, so the bitmap is scaled to a square
            // whatever its aspect ratio.
            bounds.set(flake.x - half, flake.y - half, flake.x + half, flake.y + half)
            srcRect.set(bitmap)

            canvas.save()
            // Rotation is about the flake's centre, and save and restore keep it from carrying
            // over to the next flake.
            canvas.rotate(flake.rotation, bounds.centerX(), bounds.centerY())
            canvas.drawBitmap(bitmap, srcRect, bounds, paint)
            canvas.restore()

            // 更新位置和旋转
            flake.x += flake.velocityX
            flake.y += flake.velocityY
            flake.rotation = (flake.rotation + flake.rotationSpeed) % 360

            // 出屏后立即重生
            if (flake.x + half < 0 || flake.x - half > width || flake.y - half > height) {
                resetFlake(flake)
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    private inner class FrameTicker : ValueAnimator() {
        private var frame = 0

        init {
            setIntValues(0, 30) // 值无所谓
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = INFINITE
            addUpdateListener {
                // The flag alternates on each update, so only every second update of the
                // one-second looping animator asks for a redraw.
                if (frame % 2 == 0) {
                    ViewCompat.postInvalidateOnAnimation(this@SnowflakeAnimView)
                }
                frame = if (frame == 0) 1 else 0
            }
        }
    }

    private inner class Snowflake {
        var index = 0
        var x = 0f
        var y = 0f
        var velocityX = 0f
        var velocityY = 0f
        var scale = 0f
        var rotation = 0f
        var rotationSpeed = 0.15f   // 每帧旋转度数，可调
    }
}
