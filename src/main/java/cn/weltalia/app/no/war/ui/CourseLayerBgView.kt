/*
 * Draws a translucent dark overlay across the whole view and cuts rounded holes in it, one for
 * each rectangle in rectFList. It then decides for each touch whether to consume it or let it pass
 * to the views underneath. addRect, clearRects and hasBg each request a redraw on the next
 * animation frame. cantClickRectFList only narrows which touches inside a hole are consumed.
 */
package cn.weltalia.app.no.war.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.view.ViewCompat

import kotlin.math.min

class CourseLayerBgView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.color = Color.parseColor("#002038")
        // Software rendering is used so that the Porter-Duff mode in onDraw is applied against
        // this view's own overlay pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    var onTouchListener : OnTouchCallback? = null

    private val bgColor = Color.parseColor("#c0000000")
    private val paint = Paint()
    /**
     * SRC_OUT keeps the source scaled by the destination's missing alpha. Over the overlay's c0
     * alpha (about 0.75), a hole pixel therefore becomes roughly 0.25 alpha of the paint color
     * instead of the dark overlay.
     */
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    val rectFList = mutableListOf<RectF>()
    /**
     * These areas still consume touches, but they are checked only when the touch already falls
     * inside a rectFList entry.
     */
    val cantClickRectFList = mutableListOf<RectF>()
    var rectFRadius = 0f
    var canTouch = true
    private var oval = false

    fun setOval(oval: Boolean) {
        this.oval = oval
    }

    fun addRect(rectF: RectF): CourseLayerBgView {
        rectFList.add(rectF)
        ViewCompat.postInvalidateOnAnimation(this)
        return this
    }

    fun clearRects(): CourseLayerBgView {
        rectFList.clear()
        cantClickRectFList.clear()
        ViewCompat.postInvalidateOnAnimation(this)
        return this
    }

    var hasBg = true
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    override fun onDraw(canvas: Canvas) {
        if (hasBg) {
            paint.color = bgColor
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            paint.xfermode = clearXfermode
            // Oval mode uses half the shorter side of the view, not of the hole: a 1080x1920 view
            // gives a radius of 540. Otherwise rectFRadius applies to every hole.
            val radius = if (oval) min(width, height) / 2f else rectFRadius
            paint.color = Color.parseColor("#002038")
            rectFList.forEach {
                canvas.drawRoundRect(it, radius, radius, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The down callback fires even when canTouch is false, before any hit test is made.
        if (event.action == MotionEvent.ACTION_DOWN) onTouchListener?.onTouchDown()
        // With touch disabled, every event is consumed, so views beneath get nothing.
        if (!canTouch) return true
        val x = event.x
        val y = event.y
        var hitTest = false
        // With no holes the loop is skipped and false is returned, so the whole view lets touches
        // through. With holes, a touch outside all of them is consumed.
        if (rectFList.isNotEmpty()) {
            for (rectF in rectFList) {
                if (rectF.contains(x, y)) {
                    for (cantClickRectF in cantClickRectFList) {
                        if (cantClickRectF.contains(x, y)) return true
                    }
                    // Returning false lets a touch inside a hole reach the view below.
                    return false
                }
            }
            hitTest = true
        }
        return hitTest
    }

    interface OnTouchCallback {
        fun onTouchDown()
    }
}
