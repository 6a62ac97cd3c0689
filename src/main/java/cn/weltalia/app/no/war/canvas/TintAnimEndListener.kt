/*
 * When the tint animation ends, runs onEnd first. It then animates from 1 to 0, feeding each value
 * to TintProgressLambda and finishing with TintFinishLambda.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.Animator

import com.tjbaobao.framework.listener.TJAnimatorListener

class TintAnimEndListener(
    val gameView: GameView, private val onEnd: () -> Unit
) : TJAnimatorListener() {

    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke()
        gameView.animateValueOf(1F, 0F, TintProgressLambda(this), TintFinishLambda(this))
    }
}
