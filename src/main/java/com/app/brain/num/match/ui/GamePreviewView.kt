/*
 * Renders a read-only 9x9 board preview: a translucent rounded card, a white inner square, thin
 * grid lines, a darker border and one number per cell. All sizes come from the view's width and
 * height, so the drawing scales with the layout. setData copies the cells, and onDraw reads them
 * row by row, leaving cells past the end of the list empty.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.app.brain.num.match.NumberMatchActivity
import com.app.brain.num.match.info.GameInfo
import util.ScreenUtil

/** CUSTOM VIEW FOR PREVIEW */
class GamePreviewView
        @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
        ) : View(context, attrs, defStyleAttr) {

    private val textColor = Color.BLACK
    private val dimColor = Color.parseColor("#15000000")

    private val gameInfos = ArrayList<GameInfo>()

    private val borderPaint = Paint()
    private val linePaint = Paint()
    private val textPaint = Paint()
    private val dimTextPaint = Paint()

    private val backgroundPaint = Paint()

    private val cornerRadius = ScreenUtil.dp(8F).toFloat()

    private val bounds = RectF()
    init {
        dimTextPaint.isAntiAlias = true
        backgroundPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        dimTextPaint.textAlign = Paint.Align.CENTER

        textPaint.typeface = NumberMatchActivity.typeface
        dimTextPaint.typeface = NumberMatchActivity.typeface

        textPaint.color = textColor
        dimTextPaint.color = dimColor
        backgroundPaint.color = Color.WHITE
    }

    // Cells in the base or selected state use the full text paint, faded by numAlpha; cells in any
    // other state use the faint dimmed paint. The alpha set here stays on the shared textPaint
    // until the next active cell sets it again.
    private fun drawNumber(canvas: Canvas, gameInfo: GameInfo, x: Float, y: Float, itemSize: Float) {
        val left = x
        val top = y
        val right = x + itemSize
        val bottom = y + itemSize

        val paint: Paint
        if(gameInfo.state == GameInfo.STATE_BASE || gameInfo.state == GameInfo.STATE_SELECT) {
            paint = textPaint
            paint.alpha = (255 * gameInfo.numAlpha).toInt()
        }else {
            paint = dimTextPaint
        }

        val fontMetrics = paint.fontMetrics

        // Subtracting the average of fontMetrics.top and bottom shifts the baseline so the glyph
        // box sits centred vertically in the cell.
        canvas.drawText(gameInfo.num.toString(), (left + right) / 2f, (top + bottom)/2f- fontMetrics.top/2 - fontMetrics.bottom/2, paint)
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(0F, 0F,  width.toFloat(), height.toFloat())
        backgroundPaint.alpha = 240
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint)

        val borderWidth = width * 0.008F
        val lineWidth = width * 0.005F
        val padding = width * 0.06F

        // Rows and columns share this size, taken from the height. A 300x300 view has padding 18
        // and cells of (300 - 36) / 9 ≈ 29.3 px.
        val itemSize = (height.toFloat() - padding * 2) / 9F

        bounds.set(padding, padding,  width - padding, height.toFloat() -padding)
        backgroundPaint.alpha = 255
        canvas.drawRect(bounds, backgroundPaint)

        linePaint.strokeWidth = lineWidth
        linePaint.color = Color.parseColor("#aae1e7ee")
        // Eight inner lines in each direction split the square into nine rows and nine columns.
        for(i in 1..8) {
            canvas.drawLine(padding, padding + i * itemSize, width - padding, padding + i * itemSize, linePaint)
            canvas.drawLine(padding + i * itemSize, padding, padding + i * itemSize, height - padding, linePaint)
        }

        borderPaint.strokeWidth = borderWidth
        borderPaint.color = Color.parseColor("#77596674")
        // The horizontal borders extend half a stroke past each end so they cover the corners
        // where they meet the vertical borders.
        canvas.drawLine(padding - borderWidth/2, padding, width - padding + borderWidth/2, padding, borderPaint)
        canvas.drawLine(padding - borderWidth/2, height - padding, width - padding + borderWidth/2, height - padding, borderPaint)
        canvas.drawLine(padding, padding, padding, height - padding, borderPaint)
        canvas.drawLine(width - padding, padding, width - padding, height - padding, borderPaint)

        // draw number
        dimTextPaint.textSize = 0.75F * itemSize
        textPaint.textSize = 0.75F * itemSize
        for (i in 0..8) {
            for (j in 0..8) {
                // Row-major index: row i, column j maps to i * 9 + j, so row 2, column 3 is
                // element 21.
                val index = i * 9 + j
                if(index < gameInfos.size) {
                    val gameInfo = gameInfos[index]
                    drawNumber(canvas, gameInfo, padding + j * itemSize, padding + i * itemSize, itemSize)
                }
            }
        }
    }

    // Replaces the whole list. No redraw is requested here, so the new cells appear at the next
    // onDraw.
    public fun setData(gameInfoList: List<GameInfo>) {
        gameInfos.clear()
        gameInfos.addAll(gameInfoList)
    }
}
