/*
 * End callback of the 1-to-0 animation: calls updateStateOf, then turns the tint off.
 */
package cn.weltalia.app.no.war.canvas

class TintFinishLambda(private val listener: TintAnimEndListener) : Function0<Unit> {
    override fun invoke() {
        listener.gameView.updateStateOf()
        listener.gameView.setShowTint(false)
    }
}
