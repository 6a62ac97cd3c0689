/*
 * Maps one 0-to-1 ValueAnimator onto staggered per-group windows. Each frame, groups inside their
 * window push a local fraction to every CasInfo and to onUpdateItem, groups already past are
 * snapped to 1, then onUpdateAnim fires once.
 */
package com.selvinor.cas

import android.animation.Animator
import android.animation.ValueAnimator

import com.selvinor.cas.info.CasGroupInfo
import com.selvinor.cas.info.CasInfo

/**
 * Animates groups of items one after another; each group starts after
 * [delay] of a single group's duration has passed since the previous one.
 */
class CasGroupAnimator(private val groupList: List<CasGroupInfo>,
                       private val delay: Float) : ValueAnimator() {

    var listener: Listener? = null

    init {
        setFloatValues(0F, 1F)

        addUpdateListener { anim ->
            val animValue = anim.animatedFraction
            val groupSize = groupList.size
            groupList.forEachIndexed { groupIndex, group ->
                val itemAnimEnd = 1F
                // share of the whole animation taken by one group
                val itemAnimTime = itemAnimEnd / (delay * (groupSize - 1) + itemAnimEnd)
                val itemDelay = delay * groupIndex
                // With 3 groups and delay 0.5, each window is 0.5 long and the groups start at 0,
                // 0.25 and 0.5, so the last ends exactly at 1.
                val startTime = itemDelay * itemAnimTime
                // At exactly startTime a group gets no update yet.
                if (animValue > startTime && animValue <= startTime + itemAnimTime) {
                    // Example: group 1 above, at fraction 0.5, gets (0.5 - 0.25) / 0.5 = 0.5.
                    val itemFraction = (animValue - startTime) / itemAnimTime
                    if (group.infoList.isNotEmpty()) {
                        group.infoList.forEach { info ->
                            info.fraction = itemFraction
                            listener?.onUpdateItem(info)
                        }
                    }
                }
                else if (animValue > startTime + itemAnimTime) {
                    // Frames can skip past a window's end, so late groups are forced to 1; the < 1
                    // check notifies each item only once.
                    if (group.infoList.isNotEmpty()) {
                        group.infoList.forEach { info ->
                            if (info.fraction < 1F) {
                                info.fraction = 1F
                                listener?.onUpdateItem(info)
                            }
                        }
                    }
                }
            }
            listener?.onUpdateAnim(anim)
        }

        addListener(object : AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimEnd()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            // onAnimShow fires on start and onAnimEnd on end; cancel and repeat notify nothing.
            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimShow()
            }
        })
    }

    interface Listener {

        fun onUpdateAnim(anim: ValueAnimator)

        fun onUpdateItem(info: CasInfo)

        fun onAnimEnd() { }

        fun onAnimShow() { }
    }

}
