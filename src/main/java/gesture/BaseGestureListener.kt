package gesture

/** Callbacks of GestureHelper; each does nothing unless overridden. */
abstract class BaseGestureListener {
    /** A tap at (x, y) in the touched view. */
    open fun onTap(x: Float, y: Float) {}

    /** A fast swipe, with velocities in pixels per second. */
    open fun onFling(velocityX: Float, velocityY: Float) {}

    /** A drag from (startX, startY) by (offsetX, offsetY). */
    open fun onScroll(startX: Float, startY: Float, offsetX: Float, offsetY: Float) {}

    /** The number of fingers down changed. */
    open fun onStateChanged(pointerCount: Int) {}
}
