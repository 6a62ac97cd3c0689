// Stand-in for the extension functions of com.tjbaobao.framework.utils (framework not available):
// end callbacks on animators and a Rect the size of a bitmap.
package com.tjbaobao.framework.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.ViewPropertyAnimator

/** Replaces the animator's listener with one that runs [block] when the animation ends. */
fun ViewPropertyAnimator.animOnEnd(block: () -> Unit): ViewPropertyAnimator {
    return setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            block()
        }
    })
}

fun ViewPropertyAnimator.cleanAnimListener(): ViewPropertyAnimator = setListener(null)

private class OnEndListener(private val block: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        block()
    }
}

/** Runs [block] when the animation ends; it takes the place of an earlier onEnd on this animator. */
fun Animator.onEnd(block: () -> Unit) {
    listeners?.filterIsInstance<OnEndListener>()?.forEach { removeListener(it) }
    addListener(OnEndListener(block))
}

fun Rect.set(bitmap: Bitmap) {
    set(0, 0, bitmap.width, bitmap.height)
}
