// Stand-in for com.tjbaobao.framework.listener.TJAnimatorListener (framework not available): an
// Animator.AnimatorListener whose callbacks do nothing unless overridden.
package com.tjbaobao.framework.listener

import android.animation.Animator

open class TJAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
