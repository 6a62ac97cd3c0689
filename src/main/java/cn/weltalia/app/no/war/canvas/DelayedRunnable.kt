/*
 * Posted by DelayedRestartListener; passes its mark to the game view's fadeOutErrorMark.
 */
package cn.weltalia.app.no.war.canvas

class DelayedRunnable(
    private val listener: DelayedRestartListener
) : Runnable {

    override fun run() {
        listener.gameView.fadeOutErrorMark(listener.mark)
    }

}
