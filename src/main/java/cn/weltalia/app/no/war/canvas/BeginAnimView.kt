/*
 * Draws a centred row of five boxes that pulse in a staggered wave, and fills each box as the
 * finger passes over it. The first onDraw starts ScaleAnimator, whose updates rewrite each
 * AnimInfo's position, scale and alpha; onDraw then paints from those fields. A touch is
 * hit-tested against the row, marks the box under it as selected and runs a BoxValueAnimator that
 * grows that box's fill through progress. When all five are selected while canAnimRun is true,
 * onAllSelected fires and the wave stops rescheduling. Otherwise lifting the finger fades every
 * fill out and clears the selections.
 */
package cn.weltalia.app.no.war.canvas

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.base.BaseApplication
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.Tools

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class BeginAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseGameView(context, attrs, defStyleAttr) {

    /**
     * Both bitmaps are decoded from the application context's resources and copied into mutable
     * ARGB_8888 bitmaps. boxBitmapOff is drawn as each slot's frame and boxBitmapOn as its fill.
     */
    private val boxBitmapOff =
        BitmapFactory.decodeResource(BaseApplication.context.resources, R.drawable.img_play_bg_arrow)
            .copy(Bitmap.Config.ARGB_8888, true)
    private val boxBitmapOn =
        BitmapFactory.decodeResource(BaseApplication.context.resources, R.drawable.img_square_3)
            .copy(Bitmap.Config.ARGB_8888, true)
    /**
     * Fraction of the view height where the top of the row sits. getAnimInfo and layoutBoxes must
     * use the same value, or touches miss the drawn boxes.
     */
    private val verticalBias = 0.7F
    private val animInfoList = ArrayList<AnimInfo>()
    /**
     * Full slot width in pixels. The row is boxSize times the box count wide, and every slot keeps
     * this width even while its box is drawn smaller.
     */
    private val boxSize = Tools.dpToPx(50F)
    private val scaleValueAnimator = ScaleAnimator()
    private val paintBox = Paint()

    /**
     * Lets onDraw start the wave on the first draw, when layoutBoxes can already read the view's
     * width and height.
     */
    private var isFirstStart = true
    /**
     * Gates both the wave loop and onAllSelected. It is cleared by cancel and by the all-selected
     * branch, and set again only by reStart.
     */
    private var canAnimRun = true

    var onListener: AnimListener? = null

    init {
        paintBox.isAntiAlias = true
        paintBox.style = Paint.Style.FILL
        paintBox.color = "#37abf4".toColorInt()

        //五个正方形
        for (i in 0 until 5) {
            // x and y stay 0 until the first ScaleAnimator update lays out the row.
            val animInfo = AnimInfo().apply {
                alpha = 1F
                scale = 1F
                x = 0F
                y = 0F
            }
            animInfoList.add(animInfo)
        }
    }

    /**
     * Hit test against full-size slots, whatever each box's current scale. Example: width 1000,
     * boxSize 150 and five boxes give startX 125, so a touch at x 430 yields floor(305 / 150) = 2.
     */
    private fun getAnimInfo(x: Float, y: Float): AnimInfo? {
        val size = animInfoList.size
        val startX = (this.width - size * boxSize) / 2F
        val startY = this.height * verticalBias
        val endY = startY + boxSize
        val index = floor((x - startX) / boxSize).toInt()
        // A touch left of the row gives a negative index and one right of it gives 5 or more; both
        // are rejected here, as is any y outside the row's band.
        if (index in 0 until size && y >= startY && y <= endY) {
            return animInfoList[index]
        }
        return null
    }

    /**
     * Clearing canAnimRun before cancelling keeps the end listener and any pending delayed start
     * from scheduling another pass.
     */
    fun cancel() {
        canAnimRun = false
        scaleValueAnimator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        if (isFirstStart) {
            isFirstStart = false
            scaleValueAnimator.start()
        }

        // The frame bitmap's full bounds are the source rect for both bitmaps.
        rect.set(0, 0, boxBitmapOff.width, boxBitmapOff.height)
        for (animInfo in animInfoList) {
            val animBoxSize = boxSize * animInfo.scale
            rectF.set(animInfo.x, animInfo.y, animInfo.x + animBoxSize, animInfo.y + animBoxSize)
            paintBox.alpha = (animInfo.alpha * 255).toInt()
            canvas.drawBitmap(boxBitmapOff, rect, rectF, paintBox)

            // The fill is centred in the box at progress times its size, with alpha following
            // progress. For a 150 px box at progress 0.5, the fill is 75 px and inset 37.5 px on
            // each side.
            if (animInfo.selected) {
                val destSize = animInfo.progress * animBoxSize
                rectF.set(animInfo.x + (animBoxSize - destSize) / 2, animInfo.y + (animBoxSize - destSize) / 2, animInfo.x + (animBoxSize - destSize) / 2 + destSize, animInfo.y + (animBoxSize - destSize) / 2 + destSize)
                paintBox.alpha = (animInfo.progress * 255).toInt()
                canvas.drawBitmap(boxBitmapOn, rect, rectF, paintBox)
            }
        }
    }

    /**
     * Any event, moves included, can select the box under the finger, so dragging across the row
     * selects boxes one by one. Returning true keeps the rest of the gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val animInfo = getAnimInfo(event.x, event.y)
        if (animInfo != null && !animInfo.selected) {
            animInfo.selected = true
            onListener?.onBoxSelected()
            BoxValueAnimator(animInfo, 0F, 1F).start()
        }
        //是否全部选中
        var isAllSelected = true
        for (animInfo in animInfoList) {
            if (!animInfo.selected) {
                isAllSelected = false
                break
            }
        }
        // Clearing canAnimRun makes onAllSelected fire only once. After that, a later lift falls
        // into the reset branch, because canAnimRun is now false.
        if (isAllSelected && canAnimRun) {
            //全部选中
            canAnimRun = false
            onListener?.onAllSelected()
        } else {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                //抬起要重置
                for (animInfo in animInfoList) {
                    // Each box shrinks its fill from its current progress to 0 over 320 ms, and is
                    // marked unselected only when that animation ends.
                    BoxValueAnimator(animInfo, animInfo.progress, 0F) { outInfo ->
                        outInfo.selected = false
                        ViewCompat.postInvalidateOnAnimation(this)
                    }.start()
                }
            }
        }
        return true
    }

    /**
     * Re-enables the loop and starts a new pass. Selections are left as they are.
     */
    fun reStart() {
        canAnimRun = true
        scaleValueAnimator.start()
    }

    interface AnimListener {
        fun onBoxSelected()

        fun onAllSelected()
    }

    private class AnimInfo {
        var scale = 0F
        var x = 0F
        var y = 0F
        var alpha = 0F
        var progress = 0F
        var selected = false
    }

    /**
     * One 1200 ms pass over all boxes. While canAnimRun holds, the next pass starts 1200 ms after
     * this one ends, unless cancel came in between or reStart has started one already.
     */
    private inner class ScaleAnimator : ValueAnimator() {
        init {
            setFloatValues(0F, 1F)
            setDuration(1200)
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    if (canAnimRun) {
                        postDelayed({
                            if (canAnimRun && !scaleValueAnimator.isStarted) scaleValueAnimator.start()
                        }, 1200)
                    }
                }
            })
            addUpdateListener { animator ->
                layoutBoxes(animator.animatedFraction)
            }
        }

        /**
         * Runs on each update of a pass. It writes every box's slot-centred position, its scale
         * and its alpha, then requests a redraw.
         */
        private fun layoutBoxes(fraction: Float) {
            val size = animInfoList.size
            val startX = (this@BeginAnimView.width.toFloat() - boxSize * size) / 2F
            val startY = this@BeginAnimView.height * verticalBias
            for (i in animInfoList.indices) {
                val delay = 0.3F
                // With five boxes, minFraction is 2.2. Each box therefore gets a window of 1/2.2 ≈
                // 0.455 of the pass, and box i starts 0.3 of a window (≈0.136) after box i-1. Box
                // 4 starts at ≈0.545 and ends exactly at 1.
                val minFraction = 1F + (size - 1) * delay
                val finalFraction = 1F / minFraction
                val fractionOffset = delay * finalFraction * i
                // This is the local progress of box i, clamped to 0..1, so the box stays full size
                // before and after its window. Example: fraction 0.3 for box 1 gives (0.3 − 0.136)
                // / 0.455 ≈ 0.36.
                val fractionRealSize = (fraction - fractionOffset) / finalFraction
                val finalFractionRealSize = min(1F, max(0F, fractionRealSize))
                // Scale is |local − 0.5| / 0.5. It is 1 at both ends of the window and 0 in the
                // middle, so each box shrinks away and grows back, with alpha following it. Local
                // 0.36 gives 0.28.
                val scaleFraction = if (finalFractionRealSize <= 0.5F) {
                    (0.5F - finalFractionRealSize)
                } else {
                    (finalFractionRealSize - 0.5F)
                } / 0.5F
                val scaleBoxSize = boxSize * scaleFraction
                // Half the lost size offsets both x and y, which keeps the box centred in its
                // slot.
                val startBoxOffset = (boxSize - scaleBoxSize) * 0.5F
                val x = startX + i * boxSize + startBoxOffset
                val y = startY + startBoxOffset
                animInfoList[i].apply {
                    scale = scaleFraction
                    this.x = x
                    this.y = y
                    alpha = scaleFraction
                }
            }
            ViewCompat.postInvalidateOnAnimation(this@BeginAnimView)
        }
    }

    /**
     * Animates one box's progress from startValue to endValue over 320 ms and redraws each frame.
     * When it finishes, it passes the box to onEnd.
     */
    private inner class BoxValueAnimator(animInfo: AnimInfo, startValue: Float, endValue: Float, onEnd: (outInfo: AnimInfo) -> Unit = {
        //空
    }) : ValueAnimator() {
        init {
            setFloatValues(startValue, endValue)
            setDuration(320)
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd.invoke(animInfo)
                }
            })
            addUpdateListener { animator ->
                animInfo.progress = animator.animatedValue as Float
                ViewCompat.postInvalidateOnAnimation(this@BeginAnimView)
            }
        }
    }
}
