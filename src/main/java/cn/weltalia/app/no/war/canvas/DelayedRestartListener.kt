/*
 * When an animation ends, waits 580 ms if the mark is an error or 380 ms otherwise, then lets
 * DelayedRunnable fade the mark out.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.Animator

import com.tjbaobao.framework.listener.TJAnimatorListener

class DelayedRestartListener(
    val gameView: GameViewNew,
    val mark: GameViewNew.ErrorMark
) : TJAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        gameView.handler.postDelayed(DelayedRunnable(this), if (mark.error) 580 else 380L)
    }
}
