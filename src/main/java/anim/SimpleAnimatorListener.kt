package anim

import android.animation.Animator

/** An animator listener for the end of an animation; start, cancel and repeat do nothing. */
interface SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
