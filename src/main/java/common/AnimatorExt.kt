package common

import android.animation.Animator
import android.view.ViewPropertyAnimator
import anim.SimpleAnimatorListener

/** Runs action once when this animation ends; the listener is then removed. */
fun ViewPropertyAnimator.onEnd(action: () -> Unit): ViewPropertyAnimator {
    val animator = this
    return setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
            animator.setListener(null)
            action()
        }
    })
}
