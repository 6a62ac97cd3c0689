package gesture

/** Callbacks of GestureCanvasUtil. */
abstract class GestureListenerBase {
    /** A tap at (x, y) in view coordinates. */
    open fun onClick(x: Float, y: Float) {}

    /** The canvas moved to the offset, at the scale. */
    open fun onTransform(offsetX: Float, offsetY: Float, scale: Float) {}
}
