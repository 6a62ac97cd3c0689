/*
 * Sorts one touch stream into taps, drags and flings for a BaseGestureListener. It also reports
 * the finger count. A touch down saves the start point and time, moves past the touch slop start a
 * drag, and the release decides between tap and fling. Positions come from the event's first
 * pointer, and onStateChanged(0) marks the end of every gesture.
 */
package gesture

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/** Turns touch events into taps, drags and flings for a BaseGestureListener. */
class GestureHelper(context: Context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var listener: BaseGestureListener? = null
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L
    private var dragging = false

    fun setListener(listener: BaseGestureListener) {
        this.listener = listener
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
                dragging = false
                listener?.onStateChanged(1)
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP ->
                listener?.onStateChanged(event.pointerCount)
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                val dy = event.y - downY
                if (dragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    dragging = true
                    // onScroll gets the down point and the total offset from it, not the step
                    // since the last move.
                    listener?.onScroll(downX, downY, dx, dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // A tap needs no drag and a release within the slop of the down point.
                if (!dragging && abs(dx) <= touchSlop && abs(dy) <= touchSlop) {
                    listener?.onTap(event.x, event.y)
                } else {
                    // Velocity is the average over the whole touch. The 1 ms floor prevents
                    // dividing by zero. For example, dx = 600 px over 300 ms gives 0.3 s and 2000
                    // px/s.
                    val seconds = (event.eventTime - downTime).coerceAtLeast(1L) / 1000f
                    val vx = dx / seconds
                    val vy = dy / seconds
                    // A slow drag ends with no fling, just the state reset below.
                    if (abs(vx) >= minFlingVelocity || abs(vy) >= minFlingVelocity) {
                        listener?.onFling(vx, vy)
                    }
                }
                listener?.onStateChanged(0)
            }
            // A cancelled touch reports no tap or fling, only the end state.
            MotionEvent.ACTION_CANCEL -> listener?.onStateChanged(0)
        }
        return true
    }
}
