/*
 * Animator listener that runs the given callback each time the attached animation ends.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.Animator

import com.tjbaobao.framework.listener.TJAnimatorListener

class HideEndListener(
    private val onEnd: () -> Unit
) : TJAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd.invoke()
    }
}
