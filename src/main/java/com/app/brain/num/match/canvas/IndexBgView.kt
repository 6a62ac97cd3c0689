/*
 * Draws a faint decorative backdrop: a square grid and a few tinted cells with random digits, all
 * rotated 15 degrees counter-clockwise about the view's centre. onDraw lays the grid over a panel
 * 1.6 times the view's size, starting 30% before the top-left corner, so the rotated grid still
 * covers the view's corners. drawCell and drawNumber share one RectF and map a row and column to a
 * square of side itemW. Cells are drawn first, then digits, then grid lines on top.
 */
package com.app.brain.num.match.canvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.app.brain.num.match.NumberMatchActivity
import kotlin.math.max
import res.ColorRes
import util.ScreenUtil

class IndexBgView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    /**
     * Alpha is set after color because setting the color also replaces its alpha.
     */
    private val linePaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#000000")
        strokeWidth = ScreenUtil.dp(2f)
        alpha = 3
    }
    private val textPaint = Paint().apply {
        isAntiAlias = true
        // Works out to 5 of 255, applied to the paint's default black.
        alpha = (255 * .02f).toInt()
        typeface = NumberMatchActivity.typeface
        textAlign = Paint.Align.CENTER
    }
    private val cellPaint = Paint().apply {
        isAntiAlias = true
        color = context.resources.getColor(ColorRes.primary)
        alpha = 6
    }
    /**
     * Shared by drawCell and drawNumber on every draw, so no rect is allocated per frame.
     */
    private val cellRect = RectF()

    @Suppress("SameParameterValue")
    private fun drawCell(
        canvas: Canvas,
        row: Int,
        line: Int,
        offsetX: Float,
        offsetY: Float,
        itemW: Float
    ) {
        cellRect.set(
            itemW * line + offsetX,
            itemW * row + offsetY,
            itemW * (line + 1) + offsetX,
            itemW * (row + 1) + offsetY
        )
        canvas.drawRect(cellRect, cellPaint)
    }

    @Suppress("SameParameterValue")
    private fun drawNumber(
        canvas: Canvas,
        row: Int,
        line: Int,
        offsetX: Float,
        offsetY: Float,
        itemW: Float
    ) {
        cellRect.set(
            itemW * line + offsetX,
            itemW * row + offsetY,
            itemW * (line + 1) + offsetX,
            itemW * (row + 1) + offsetY
        )
        textPaint.textSize = itemW * .8f
        val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom
        // Shifts the baseline by half the sum of the font's top and bottom, which puts the glyph
        // box's middle on the cell's centre.
        val baseY = cellRect.centerY() - top / 2 - bottom / 2
        // A new digit from 1 to 9 is picked on each call, so the digits change every time the view
        // redraws.
        canvas.drawText("${(Math.random() * 9).toInt() + 1}", cellRect.centerX(), baseY, textPaint)
    }

    override fun onDraw(canvas: Canvas) {
        // The rotation applies to everything drawn after it, including the grid.
        canvas.rotate(-15f, width / 2f, height / 2f)
        val startY = -height * .3f
        val startX = -width * .3f
        val stopY = height * 1.3f
        val stopX = width * 1.3f
        val panelWidth = width * 1.6f
        val panelHeight = height * 1.6f
        // The larger side sets the square size: for 1000x2000, the panel is 1600x3200 and itemW is
        // max(80, 160) = 160.
        val itemW = max(panelWidth / 20, panelHeight / 20)

        // 绘制方块
        drawCell(canvas, 8, 5, startX, startY, itemW)
        drawCell(canvas, 9, 6, startX, startY, itemW)
        drawCell(canvas, 10, 3, startX, startY, itemW)
        drawCell(canvas, 4, 6, startX, startY, itemW)
        drawCell(canvas, 3, 6, startX, startY, itemW)
        // 绘制数字
        drawNumber(canvas, 8, 5, startX, startY, itemW)
        drawNumber(canvas, 9, 6, startX, startY, itemW)
        drawNumber(canvas, 10, 3, startX, startY, itemW)
        drawNumber(canvas, 4, 6, startX, startY, itemW)
        drawNumber(canvas, 3, 6, startX, startY, itemW)

        drawNumber(canvas, 10, 2, startX, startY, itemW)
        drawNumber(canvas, 10, 4, startX, startY, itemW)
        drawNumber(canvas, 12, 4, startX, startY, itemW)

        // 绘制背景格子
        for (i in 0 until 20) {
            // Twenty lines each way at itemW spacing, each spanning from the start to the stop
            // edge of the panel.
            val x = startX + i * itemW
            canvas.drawLine(x, startY, x, stopY, linePaint)
            val y = startY + i * itemW
            canvas.drawLine(startX, y, stopX, y, linePaint)
        }
    }
}
