/*
 * Tracks a pan offset for a canvas drawn inside a view and reports each change to a
 * GestureListenerBase with the scale. setup copies the view and canvas rects and starts the show
 * and limit rects from them. onTouchEvent turns moves past the touch slop into a drag that goes
 * through moveTo, where the limit rect clamps the offset, and turns a release without a drag into
 * a click. No gesture here changes the scale; only the setters and reset do.
 */
package gesture

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Pans a canvas drawn in a view: drags move it inside the limit rect, taps are reported in view
 * coordinates. The scale stays within the min and max scale (1 when both are 1).
 */
class GestureCanvasUtil(view: View) {
    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    private var listener: GestureListenerBase? = null
    private val viewRect = RectF()
    private val canvasRect = RectF()
    private val showRect = RectF()
    private val limitRect = RectF()
    private var minScale = 1f
    private var maxScale = 1f
    /**
     * The offset stays at 0 or below, so the canvas moves only left and up from its origin.
     */
    private var scale = 1f
    private var offsetX = 0f
    private var offsetY = 0f
    private var downX = 0f
    private var downY = 0f
    private var startOffsetX = 0f
    private var startOffsetY = 0f
    private var dragging = false

    fun setup(viewRect: RectF, canvasRect: RectF) {
        this.viewRect.set(viewRect)
        this.canvasRect.set(canvasRect)
        this.showRect.set(viewRect)
        this.limitRect.set(canvasRect)
    }

    fun setMinScale(minScale: Float) {
        this.minScale = minScale
        // Changing a bound pulls the current scale inside it but sends no onTransform.
        scale = scale.coerceAtLeast(minScale)
    }

    fun setMaxScale(maxScale: Float) {
        this.maxScale = maxScale
        scale = scale.coerceAtMost(maxScale)
    }

    fun setListener(listener: GestureListenerBase) {
        this.listener = listener
    }

    fun setCanvasRect(rect: RectF) {
        canvasRect.set(rect)
    }

    fun setViewRect(rect: RectF) {
        viewRect.set(rect)
    }

    fun setShowRect(rect: RectF) {
        showRect.set(rect)
    }

    /** The offset may go from min(top, 0) to 0 vertically and from min(left, 0) to 0 across. */
    fun setLimitRect(rect: RectF) {
        // Applying the new limit at once pulls an offset that is now out of range back inside it.
        limitRect.set(rect)
        moveTo(offsetX, offsetY)
    }

    fun reset() {
        // coerceIn throws if minScale is above maxScale. reset always notifies, even if nothing
        // changed.
        scale = 1f.coerceIn(minScale, maxScale)
        offsetX = 0f
        offsetY = 0f
        listener?.onTransform(offsetX, offsetY, scale)
    }

    /**
     * For example, with limitRect.left = -300, x = -350 becomes -300 and x = 20 becomes 0. If left
     * is 0 or more, the range is only 0, so the canvas cannot pan across. The listener hears only
     * real changes.
     */
    private fun moveTo(x: Float, y: Float) {
        val newX = x.coerceIn(minOf(limitRect.left, 0f), 0f)
        val newY = y.coerceIn(minOf(limitRect.top, 0f), 0f)
        if (newX != offsetX || newY != offsetY) {
            offsetX = newX
            offsetY = newY
            listener?.onTransform(offsetX, offsetY, scale)
        }
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // The offset at touch down is saved so each move can be applied as that offset
                // plus the total finger travel, which keeps small errors from adding up over many
                // events.
                startOffsetX = offsetX
                startOffsetY = offsetY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // Once the slop is passed, dragging stays true until the next touch down, so the
                // canvas then follows even tiny moves.
                if (dragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    dragging = true
                    moveTo(startOffsetX + dx, startOffsetY + dy)
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) {
                listener?.onClick(event.x, event.y)
            }
        }
        // Returning true for every event keeps the moves and the release coming.
        return true
    }
}
