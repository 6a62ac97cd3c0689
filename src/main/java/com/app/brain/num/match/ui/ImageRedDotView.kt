/*
 * Draws an optional round dot over the image near its top-right padding corner. Changing color,
 * showDot or radiusWeight schedules a redraw.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import kotlin.math.min

/** ImageRedDotView to show red dot */
class ImageRedDotView
        @kotlin.jvm.JvmOverloads
        constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
        ) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    private val dotPaint = Paint()

    var color: Int = Color.parseColor("#FF0000")
        set(value) {
            field = value
            dotPaint.color = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    var showDot: Boolean = false
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }
    var radiusWeight: Float = 0.05f
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    init {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        dotPaint.isAntiAlias = true
        dotPaint.color = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The radius scales with the smaller side: a 100x80 view at weight 0.05 gives 4.
        val radius = min(height * radiusWeight, width * radiusWeight)
        if (showDot) {
            // The centre sits one radius below the top padding, and one radius to the right of the
            // width minus the right padding.
            canvas.drawCircle(width + radius - paddingRight, paddingTop + radius, radius, dotPaint)
        }
    }
}
