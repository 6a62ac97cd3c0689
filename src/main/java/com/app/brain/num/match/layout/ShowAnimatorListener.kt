/*
 * Animator listener with an empty end callback; animateIn installs it over hide().
 */
package com.app.brain.num.match.layout

import android.animation.Animator
import anim.SimpleAnimatorListener

class ShowAnimatorListener : SimpleAnimatorListener {
    override fun onAnimationEnd(animation: Animator?) {

    }
}
