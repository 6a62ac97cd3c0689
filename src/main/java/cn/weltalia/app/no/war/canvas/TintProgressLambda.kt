/*
 * Per-frame callback that passes each animated value to the game view's setOverlayAlpha.
 */
package cn.weltalia.app.no.war.canvas

class TintProgressLambda(private val listener: TintAnimEndListener) : Function1<Float, Unit> {
    override fun invoke(alpha: Float) {
        listener.gameView.setOverlayAlpha(alpha)
    }
}
