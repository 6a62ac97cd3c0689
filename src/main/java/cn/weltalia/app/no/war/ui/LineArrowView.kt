/*
 * Draws white connector lines, each ending in a filled triangular arrowhead and routed below its
 * endpoints by an offset that grows with a level. addArrow builds both paths, appends an ArrowLine
 * to the list, and either animates that entry's progress from 0 to 1 or sets it to 1 at once,
 * depending on showAnim. onDraw strokes every line and fills every head, with an alpha taken from
 * that entry's progress, so each arrow fades in. The one shared paint is reused for all entries,
 * so its style and alpha are reset for each draw. clearArrows empties the list and requests a
 * redraw.
 */
package cn.weltalia.app.no.war.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.Tools
import kotlin.math.sqrt

class LineArrowView : View {

    private val arrows = mutableListOf<ArrowLine>()
    private val paint = Paint()
    /**
     * Three percent of the screen height. It sets the head size and is also the unit of the
     * per-level offset; on a 2000 px tall screen it is 60 px.
     */
    private val arrowSize = DeviceUtil.getScreenHeight() * 0.03f
    /**
     * Read on each addArrow call, so changing it affects only arrows added afterwards.
     */
    var showAnim=true
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.strokeWidth = Tools.dpToPx(3f)
        paint.style = Paint.Style.FILL
    }

    /**
     * Holds one arrow's line and head paths plus its fade progress, which runs from 0 to 1.
     */
    inner class ArrowLine(pathLine: Path, pathArrow: Path) {
        var progress = 0f
        var linePath: Path = pathLine
        var arrowPath: Path = pathArrow
        val pathMeasure = PathMeasure(linePath, false)
    }

    fun addArrow(pointStart:PointF, pointEnd:PointF, level: Int) {
        val path = createLinePath(pointStart,pointEnd,level)
        val pathArr = createArrowHead(pointStart,pointEnd,level)
        val arrow = ArrowLine(path,pathArr)
        arrows.add(arrow)
        if (showAnim) {
            animateArrow(arrow)
        }else{
            arrow.progress = 1f
            ViewCompat.postInvalidateOnAnimation(this@LineArrowView)
        }
    }


    fun clearArrows(){
        arrows.clear()
        ViewCompat.postInvalidateOnAnimation(this@LineArrowView)
    }

    /**
     * Builds a triangle whose base lies on pointEnd's y and whose tip always points up, whatever
     * pointStart is. With an arrowSize of 60, size is 48: the base spans 24 px on each side and
     * the tip sits 48·√0.5 ≈ 33.9 px above pointEnd.
     */
    private fun createArrowHead(pointStart:PointF, pointEnd:PointF, level: Int): Path {
        val size = arrowSize * 0.8f
        return Path().apply {
            moveTo(pointEnd.x, pointEnd.y)
            lineTo(pointEnd.x - size / 2, pointEnd.y)
            lineTo(pointEnd.x, pointEnd.y - sqrt(0.5 * size.toDouble() * size).toFloat())
            lineTo(pointEnd.x + size / 2, pointEnd.y)
            lineTo(pointEnd.x, pointEnd.y)
        }
    }
    /**
     * Starts at pointStart, curves down and right by offset, runs straight to (end.x − offset,
     * end.y + offset), then curves up into pointEnd. With level 2 and an arrowSize of 60 the
     * offset is 120, so the line dips 120 px below both points. At level 0 every control point
     * collapses onto the endpoints, giving a straight segment.
     */
    private fun createLinePath(pointStart:PointF, pointEnd:PointF, level: Int): Path {
        val offset = arrowSize * level
        return Path().apply {
            moveTo(pointStart.x,pointStart.y)
            quadTo(pointStart.x, pointStart.y + offset,pointStart.x + offset,pointStart.y + offset)
            lineTo(pointEnd.x - offset,pointEnd.y + offset)
            quadTo(pointEnd.x, pointEnd.y + offset,pointEnd.x,pointEnd.y)
        }
    }

    /**
     * The animator is not kept. An arrow removed by clearArrows mid-animation keeps receiving
     * updates until the 580 ms run ends, and each update only posts a redraw.
     */
    private fun animateArrow(arrow: ArrowLine) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 580
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                arrow.progress = animator.animatedValue as Float
                ViewCompat.postInvalidateOnAnimation(this@LineArrowView)
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arrows.forEach { arrow ->
            // 绘制曲线
            paint.alpha = (255 * arrow.progress).toInt()
            // The style must be switched on each pass because the paint is shared; the 3 dp stroke
            // width only shows with STROKE.
            paint.style = Paint.Style.STROKE
            canvas.drawPath(arrow.linePath, paint)

            // 绘制箭头
            paint.style = Paint.Style.FILL
            canvas.drawPath(arrow.arrowPath, paint)
        }
    }

}
