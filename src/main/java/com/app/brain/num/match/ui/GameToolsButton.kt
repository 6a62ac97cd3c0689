/*
 * Draws an image button with an optional badge: a filled circle in the top-right corner holding
 * white text. The text comes from a styled attribute or from the text property, and each change to
 * it schedules a redraw. Null or empty text shows no badge.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import res.ColorRes
import res.StyleableRes

/** 游戏工具按钮 */
class GameToolsButton
        @JvmOverloads
        constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
        ) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    private val circlePaint = Paint()
    private val textPaint = Paint()
    var text: String? = null
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    init {
        circlePaint.isAntiAlias = true
        circlePaint.color = context.resources.getColor(ColorRes.gameToolsButton)

        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER

        // The TypedArray has to be recycled once its values are read.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableRes.gameToolsButton)
        text = typedArray.getString(StyleableRes.gameToolsButtonText)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The badge diameter is a third of the width: a view 90 px wide gets radius 15, centred 15
        // px from the top and right edges.
        val radius = width.toFloat() / 3F / 2F
        val cx = width - radius
        val cy = radius
        text?.let {
            if (it.isNotEmpty()) {
                canvas.drawCircle(cx, cy, radius, circlePaint)

                // Longer text shrinks to fit. At radius 15, "12" gets 30 * 0.8 / 2 = 12, and a
                // single character gets 30 * 0.6 = 18.
                val textSize =
                        if (it.length >= 2) {
                            2 * radius * 0.8f / it.length
                        } else {
                            2 * radius * 0.6f
                        }

                textPaint.textSize = textSize

                val fontMetrics = textPaint.fontMetrics
                canvas.drawText("$it", cx, cy - fontMetrics.top / 2 - fontMetrics.bottom / 2, textPaint)
            }
        }
    }
}
