package com.selvinor.cas

import android.animation.ValueAnimator
import android.os.Looper
import com.selvinor.cas.info.CasGroupInfo
import com.selvinor.cas.info.CasInfo
import com.selvinor.cas.info.LongValueFrame
import com.selvinor.cas.info.ValueFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CasGroupAnimatorTest {

    private fun group(vararg ids: Int) = CasGroupInfo().apply { ids.forEach { infoList.add(CasInfo().apply { id = it }) } }

    @Test
    fun groupsAreStaggeredAndAllEndAtOne() {
        val groups = listOf(group(1), group(2), group(3))
        val animator = CasGroupAnimator(groups, 0.5F)
        // fraction seen by each item at the moment the whole animation is at 0.5
        val atHalf = HashMap<Int, Float>()
        var ended = false
        animator.listener = object : CasGroupAnimator.Listener {
            override fun onUpdateAnim(anim: ValueAnimator) {}
            override fun onUpdateItem(info: CasInfo) {
                if (animatorFraction in 0.49F..0.51F) atHalf[info.id] = info.fraction
            }
            override fun onAnimEnd() { ended = true }
            var animatorFraction = 0F
        }.also { l -> animator.addUpdateListener { l.animatorFraction = it.animatedFraction } }
        animator.duration = 1000
        animator.interpolator = null
        animator.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(ended)
        groups.flatMap { it.infoList }.forEach { assertEquals(1F, it.fraction, 0F) }
        // group 0 runs over (0, 0.5], group 1 over (0.25, 0.75]: at 0.5 group 0 is done, group 1 half way
        atHalf[2]?.let { assertEquals(0.5F, it, 0.1F) }
        assertTrue("group 2 has not started at 0.5", (atHalf[3] ?: 0F) < 0.05F)
    }

    @Test
    fun floatAndLongFramesRecordTheirOwnValueType() {
        assertEquals(Float::class.javaPrimitiveType, ValueFrame.setFloatValue(0.5F).valueType)
        assertEquals(Long::class.javaPrimitiveType, LongValueFrame().apply { value = 7L }.valueType)
    }
}
