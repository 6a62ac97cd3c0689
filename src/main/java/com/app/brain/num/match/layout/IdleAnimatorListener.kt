package com.app.brain.num.match.layout

import android.animation.Animator
import anim.AnimListener

/**
 * Does nothing on end; it only displaces an earlier hide() listener.
 */
class IdleAnimatorListener : AnimListener {
    override fun onAnimationEnd(animation: Animator?) {

    }
}
