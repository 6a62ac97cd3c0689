/*
 * Builds an animator from two ValueFrame endpoints; ofInt wraps both ints as IntValueFrames, and
 * setDuration returns the same instance so it can be chained before start.
 */
package com.selvinor.cas

import com.selvinor.cas.info.IntValueFrame
import com.selvinor.cas.info.ValueFrame

class CasAnimator<Value : ValueFrame> {

    private var duration = 280L

    constructor(valueStart: Value, valueEnd: Value) {

    }

    companion object {

        fun ofInt(intStart: Int, intEnd: Int): CasAnimator<IntValueFrame> {
            return CasAnimator(
                ValueFrame.setIntValue(intStart),
                ValueFrame.setIntValue(intEnd)
            )
        }
    }

    fun setDuration(duration: Long): CasAnimator<Value> {
        this.duration = duration
        return this
    }

    fun start() {
    }

}
