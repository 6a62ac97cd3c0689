/*
 * Runs a step-by-step tutorial overlay on top of a GameLayout: each step highlights parts of the
 * board with CourseLayerBgView rectangles, shows a tip bubble and animates a hand image as a
 * pointer. Control starts in begin, which records the group and step and dispatches to one
 * beginWelcomeStep method. That step calls showTipAnim, whose next-button click runs hideTipAnim
 * and then the step's callback, which usually calls begin again to advance nowStep by one. Steps
 * 1–4 advance when the next button is tapped, while steps 5–9 hide that button and wait for
 * nextLine or nextTint to fire its listener. Shared state is nowGroup, nowStep, the stored
 * gameLayout and the two hand animators; skip resets all of it and cancels pending steps.
 */
package cn.weltalia.app.no.war.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.HandlerCompat
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.canvas.GameViewNew
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.Tools
import com.tjbaobao.framework.utils.animOnEnd

class TutorialsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Horizontal hand sweep for the row steps. Null means no sweep should run, and the re-arm in
     * its end listener checks exactly that, so stopHandAnim ends the loop by clearing this field.
     */
    private var handLineHAnim: ValueAnimator? = null
    /**
     * One animator reused for every tap pulse, scaling the hand between 0.9 and 1;
     * playHandScaleLoop reconfigures it on each call instead of creating a new one.
     */
    private val handValueAnim = ValueAnimator.ofFloat(0.9f, 1f)
    private var nowGroup = 0
    /**
     * Zero before the first step and after skip, so begin's default argument of nowStep + 1 starts
     * the group at step 1.
     */
    private var nowStep = 0

    /**
     * Held so the skip handler can reset the board's pop points and forced row and column without
     * being passed the layout.
     */
    private var gameLayout: GameLayout? = null

    companion object {
        /**
         * Only GROUP_WELCOME has steps handled in begin, nextLine and nextTint.
         */
        const val GROUP_WELCOME = 1
        const val GROUP_UPDATE_KILL = 2
    }

    init {
        inflate(context, com.logic.pop.sudoku.brain.mi.R.layout.tutorials_layout, this)
        findViewById<CourseLayerBgView>(R.id.courseLayer).hasBg = false
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).visibility = View.GONE
        Tools.setOnclickBackground(findViewById<TextView>(R.id.btTutorialsNext), false)
        // Skipping resets everything a running step may have set, so a later begin call starts
        // again from step 1.
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).visibility = View.GONE
            findViewById<CourseLayerBgView>(R.id.courseLayer).hasBg = false
            findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
            nowStep = 0
            gameLayout?.findViewById<GameViewNew>(R.id.gameView)?.clearPopPoints()
            gameLayout?.findViewById<GameViewNew>(R.id.gameView)?.mustBePopRow = -1
            gameLayout?.findViewById<GameViewNew>(R.id.gameView)?.mustBePopCol = -1
            // The hand's loops, a hiding tip and a next step still waiting would go on past the skip.
            stopHandAnim()
            findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).animate().setListener(null).cancel()
            handler?.removeCallbacksAndMessages(this)
        }
        // The overlay stays hidden and the hand transparent until begin is called.
        visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivHand).alpha = 0f
    }

    /**
     * Highlights the whole game view using its bounds within its parent and blocks touches while
     * the first tip is read; tapping next moves on to step 2.
     */
    private fun beginWelcomeStep1(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        findViewById<CourseLayerBgView>(R.id.courseLayer).hasBg = true
        val rectF = RectF(
            gameView.left.toFloat(),
            gameView.top.toFloat(),
            gameView.right.toFloat(),
            gameView.bottom.toFloat()
        )
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(rectF)
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = false
        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step1) {
            begin(gameLayout, nowGroup)
        }
    }

    /**
     * Highlights two areas given in board-canvas coordinates shifted by the game view's left and
     * top: a strip starting at leftRectX below the top area, and one starting at topRectY right of
     * the left area. Each is shortened by margin plus gap at its far end.
     */
    private fun beginWelcomeStep2(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = false
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftRectX + gameView.left,
                cc.topAreaBottom + gameView.top,
                cc.leftRectX + cc.leftRectWidth + gameView.left,
                cc.topAreaBottom + cc.boardHeight + gameView.top - cc.margin - cc.gap
            )
        )
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftAreaRight + gameView.left,
                cc.topRectY + gameView.top,
                cc.leftAreaRight + cc.boardWidth + gameView.left - cc.margin - cc.gap,
                cc.topRectY + cc.topRectWidth + gameView.top
            )
        )

        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step2) {
            begin(gameLayout, nowGroup)
        }
    }

    /**
     * Highlights the region right of the left area and below the top area, with margin plus gap
     * trimmed from its right and bottom edges.
     */
    private fun beginWelcomeStep3(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = false
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftAreaRight + gameView.left,
                cc.topAreaBottom + gameView.top,
                cc.leftAreaRight + cc.boardWidth - cc.margin - cc.gap + gameView.left,
                cc.topAreaBottom + cc.boardHeight + gameView.top - cc.margin - cc.gap
            )
        )
        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step3) {
            begin(gameLayout, nowGroup)
        }
    }

    /**
     * The paint-select bar's rectangle comes from getRectF in window coordinates, not from the
     * parent-relative bounds the board steps use.
     */
    private fun beginWelcomeStep4(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val llPaintSelect = gameLayout.findViewById<LinearLayout>(R.id.llPaintSelect)
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = false
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            getRectF(llPaintSelect)
        )

        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step4) {
            begin(gameLayout, nowGroup)
        }
    }

    /**
     * First interactive step: touches pass through, row 2 is highlighted with pop points at
     * columns 0 to 4, and the hand sweeps across that row. The next button is hidden, so the step
     * ends only through nextLine.
     */
    private fun beginWelcomeStep5(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftRectX + gameView.left,
                cc.getCellOffsetY(2) + gameView.top,
                cc.leftAreaRight + cc.boardWidth - cc.gap,
                cc.getCellEndY(2) + gameView.top
            )
        )

        for (i in 0 until 5) {
            gameView.addPopPoint(i, 2)
        }
        findViewById<TextView>(R.id.btTutorialsNext).visibility = View.GONE
        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step5) {
            // Touch is blocked again as soon as the row is done, so the player cannot act during
            // the transition.
            findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = false
            // A second hide pass after the one the click already ran; only when it ends are the
            // pop points cleared and the next step posted.
            hideTipAnim {
                gameView.clearPopPoints()
                // Using this as the token lets skip drop the pending step with
                // removeCallbacksAndMessages.
                HandlerCompat.postDelayed(handler, {
                    begin(gameLayout, nowGroup)
                }, this, 500L)
            }
        }
        // The sweep runs from the left edge of the board area to its right at the vertical centre
        // of row 2: row 2's offset plus gameView.top plus half a cell.
        handLineHAnim(
            cc.leftAreaRight + gameView.left,
            cc.leftAreaRight + cc.boardWidth - cc.gap,
            cc.getCellOffsetY(2) + gameView.top + cc.cellSize / 2f
        )
    }

    /**
     * Marks row 1 at columns 0, 1, 2 and 4, leaving column 3 out, and highlights those two runs of
     * cells; like step 5 it waits for nextLine.
     */
    private fun beginWelcomeStep6(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        for (i in 0 until 3) {
            gameView.addPopPoint(i, 1)
        }
        gameView.addPopPoint(4, 1)
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftRectX + gameView.left,
                cc.getCellOffsetY(1) + gameView.top,
                cc.getCellEndX(2),
                cc.getCellEndY(1) + gameView.top
            )
        )
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.getCellOffsetX(4),
                cc.getCellOffsetY(1) + gameView.top,
                cc.getCellEndX(4),
                cc.getCellEndY(1) + gameView.top
            )
        )
        val btNext = findViewById<TextView>(R.id.btTutorialsNext)
        // The button fades out instead of vanishing at once; its alpha and visibility are restored
        // in the hide callback so later steps find it usable.
        btNext.animate().alpha(0f).animOnEnd {
            btNext.visibility = View.GONE
        }

        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step6) {
            hideTipAnim {
                btNext.alpha = 1f
                btNext.visibility = View.VISIBLE
                gameView.clearPopPoints()
                HandlerCompat.postDelayed(handler, {
                    begin(gameLayout, nowGroup)
                }, this, 500L)
            }
        }

        handLineHAnim(
            cc.leftAreaRight + gameView.left,
            cc.leftAreaRight + cc.boardWidth - cc.gap,
            cc.getCellOffsetY(1) + gameView.top + cc.cellSize / 2f
        )
    }

    /**
     * Highlights row 1's strip left of the board plus the single cell at column 2 of row 1, marks
     * that cell and pulses the hand on its centre; the step ends through nextTint.
     */
    private fun beginWelcomeStep7(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()

        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftRectX + gameView.left,
                cc.getCellOffsetY(1) + gameView.top,
                cc.leftAreaRight,
                cc.getCellEndY(1) + gameView.top
            )
        )
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.getCellOffsetX(2),
                cc.getCellOffsetY(1) + gameView.top,
                cc.getCellEndX(2),
                cc.getCellEndY(1) + gameView.top
            )
        )

        gameView.addPopPoint(2, 1)
        findViewById<TextView>(R.id.btTutorialsNext).visibility = View.GONE
        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step7) {
            hideTipAnim {
                HandlerCompat.postDelayed(handler, {
                    begin(gameLayout, nowGroup)
                }, this, 500L)
            }
        }
        playHandScaleLoop(
            cc.getCellOffsetX(2) + cc.cellSize / 2f,
            cc.getCellOffsetY(1) + gameView.top + cc.cellSize / 2f
        )
    }

    /**
     * Marks row 0 at columns 0, 1, 3 and 4, leaving column 2 out, highlights those cells and
     * sweeps the hand across row 0; the step ends through nextLine.
     */
    private fun beginWelcomeStep8(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        for (i in 0 until 2) {
            gameView.addPopPoint(i, 0)
        }
        for (i in 3 until 5) {
            gameView.addPopPoint(i, 0)
        }
        // Row 0 is forced here; the board sets it back to -1 once that row pops, as does the finish
        // callback.
        gameView.mustBePopRow = 0

        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.leftRectX + gameView.left,
                cc.getCellOffsetY(0) + gameView.top,
                cc.getCellEndX(1),
                cc.getCellEndY(0) + gameView.top
            )
        )
        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.getCellOffsetX(3),
                cc.getCellOffsetY(0) + gameView.top,
                cc.getCellEndX(4),
                cc.getCellEndY(0) + gameView.top
            )
        )
        findViewById<TextView>(R.id.btTutorialsNext).visibility = View.GONE

        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step8) {
            hideTipAnim {
                gameView.clearPopPoints()
                gameView.mustBePopRow = -1
                HandlerCompat.postDelayed(handler, {
                    begin(gameLayout, nowGroup)
                }, this, 500L)
            }
        }
        handLineHAnim(
            cc.leftAreaRight + gameView.left,
            cc.leftAreaRight + cc.boardWidth - cc.gap,
            cc.getCellOffsetY(0) + gameView.top + cc.cellSize / 2f
        )
    }

    /**
     * Last welcome step: column 2 is forced and highlighted from topRectY down to the end of row
     * 1, and the hand pulses on column 2 of row 1. Its end callback never calls begin, so the
     * tutorial closes here with nowStep left at 9.
     */
    private fun beginWelcomeStep9(gameLayout: GameLayout) {
        val gameView = gameLayout.findViewById<GameViewNew>(R.id.gameView)
        val cc = gameView.canvasConfig
        findViewById<CourseLayerBgView>(R.id.courseLayer).canTouch = true
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        gameView.mustBePopCol = 2

        findViewById<CourseLayerBgView>(R.id.courseLayer).addRect(
            RectF(
                cc.getCellOffsetX(2),
                cc.topRectY + gameView.top,
                cc.getCellEndX(2),
                cc.getCellEndY(1) + gameView.top
            )
        )
        gameView.addPopPoint(2, 1)
        findViewById<TextView>(R.id.btTutorialsNext).visibility = View.GONE

        showTipAnim(com.logic.pop.sudoku.brain.mi.R.string.tutorials_welcome_step9) {
            // Reset at click time, before the hide animation, whereas step 8 resets its row inside
            // the hide callback.
            gameView.mustBePopCol = -1
            hideTipAnim {
                gameView.clearPopPoints()
                findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
                findViewById<CourseLayerBgView>(R.id.courseLayer).hasBg = false
                visibility = View.GONE
                // The skip control is hidden too, so it cannot be used once the tutorial has
                // finished.
                findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
            }
        }

        playHandScaleLoop(
            cc.getCellOffsetX(2) + cc.cellSize / 2f,
            cc.getCellOffsetY(1) + gameView.top + cc.cellSize / 2f
        )
    }

    /**
     * Returns the view's rectangle in window coordinates. On API 28 and later with a display
     * cutout, the status bar height is subtracted from the top: a window y of 300 with a 72 px
     * status bar gives a top of 228. Otherwise the window position is used as it is.
     */
    private fun getRectF(view: View): RectF {
        val hasCutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cutoutRects = rootWindowInsets.displayCutout?.boundingRects
            cutoutRects != null && cutoutRects.isNotEmpty()
        } else false
        return if (hasCutout) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val top = location[1].toFloat() - getStatusBarHeight(context)
            RectF(
                location[0].toFloat(),
                top,
                location[0].toFloat() + view.width.toFloat(),
                top + view.height.toFloat(),
            )
        } else {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            RectF(
                location[0].toFloat(),
                location[1].toFloat(),
                location[0].toFloat() + view.width.toFloat(),
                location[1].toFloat() + view.height.toFloat(),
            )
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimen, which makes the height 0
        // instead of failing on the lookup.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }


    /**
     * Each call builds a fresh animator that slides the hand along X from start to end in 1260 ms
     * at a fixed Y. repeatCount keeps its default, so the loop comes from the end listener: fade
     * out, wait 800 ms, then call itself again, giving about 2060 ms per cycle plus the fade.
     */
    internal fun handLineHAnim(start: Float, end: Float, y: Float) {
        findViewById<AppCompatImageView>(R.id.ivHand).translationY = y
        handLineHAnim = ValueAnimator.ofFloat(start, end)
        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(1f)
        handLineHAnim?.repeatMode = ValueAnimator.RESTART
        handLineHAnim?.duration = 1260
        handLineHAnim?.removeAllUpdateListeners()
        handLineHAnim?.removeAllListeners()
        handLineHAnim?.addUpdateListener {
            val value = it.animatedValue as Float
            findViewById<AppCompatImageView>(R.id.ivHand).translationX = value
        }
        handLineHAnim?.addListener(object : TJAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(0f)
                // Posted without a token, so skip's removeCallbacksAndMessages does not catch it.
                // The null check is what ends the loop: stopHandAnim cancels, which still reaches
                // this end callback, and then sets the field to null.
                handler.postDelayed({
                    if (handLineHAnim != null) {
                        handLineHAnim(start, end, y)
                    }
                }, 800L)
            }
        })
        handLineHAnim?.start()
    }

    private fun handToNext() {
        // Posting waits for the button's pending layout, so getLocationInWindow returns its placed
        // position.
        findViewById<TextView>(R.id.btTutorialsNext).post {
            val location = IntArray(2)
            findViewById<TextView>(R.id.btTutorialsNext).getLocationInWindow(location)
            playHandScaleLoop(location[0].toFloat(), location[1].toFloat())
        }

    }

    /**
     * Stops both hand animations first, then shrinks and fades the tip. Highlights are cleared and
     * onEnd runs only when that animation ends, so callers that post the next step do so after the
     * tip is gone.
     */
    internal fun hideTipAnim(onEnd: () -> Unit) {
        stopHandAnim()

        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).animate()
            .alpha(0f)
            .scaleX(0f).scaleY(0f)
            .animOnEnd {
                findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).clearAnimation()
                findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
                onEnd.invoke()
            }
    }

    /**
     * Places the hand at x, y and pulses it forever; with REVERSE and 560 ms, one full 0.9 to 1 to
     * 0.9 cycle takes 1120 ms.
     */
    private fun playHandScaleLoop(x: Float, y: Float) {
        findViewById<AppCompatImageView>(R.id.ivHand).translationX = x
        findViewById<AppCompatImageView>(R.id.ivHand).translationY = y
        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(1f)
        handValueAnim.repeatCount = ValueAnimator.INFINITE
        handValueAnim.repeatMode = ValueAnimator.REVERSE
        handValueAnim.duration = 560L
        // Clearing first keeps repeated calls from stacking update listeners on the shared
        // animator.
        handValueAnim.removeAllUpdateListeners()

        handValueAnim.addUpdateListener {
            val value = it.animatedValue as Float
            findViewById<AppCompatImageView>(R.id.ivHand).scaleX = value
            findViewById<AppCompatImageView>(R.id.ivHand).scaleY = value
        }

        handValueAnim.start()
    }

    /**
     * Set on the next button once it has been tapped, so further taps or callOnClick calls during
     * and after the hide do not run the step's callback a second time.
     */
    private object NoOpClickListener : OnClickListener {
        override fun onClick(v: View) {}
    }

    /**
     * Grows and fades the tip in from zero scale with the given text. The next button's listener
     * is set only when that animation ends, so a tap, nextLine or nextTint before then reaches the
     * earlier listener, not this step's.
     */
    private fun showTipAnim(textRes: Int, onEnd: () -> Unit) {
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).alpha = 0f
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).scaleX = 0f
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).scaleY = 0f
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTutorialsTip).setText(textRes)
        findViewById<ConstraintLayout>(R.id.conTutorialsTipLayout).animate()
            .alpha(1f)
            .scaleX(1f).scaleY(1f)
            .animOnEnd {
                // One-shot: the first click swaps in the no-op listener, hides the tip and then
                // runs onEnd, which for most steps calls begin to advance.
                findViewById<TextView>(R.id.btTutorialsNext).setOnClickListener {
                    findViewById<TextView>(R.id.btTutorialsNext).setOnClickListener(NoOpClickListener)
                    hideTipAnim {
                        onEnd.invoke()
                    }
                }
            }
    }

    /**
     * Cancels both hand loops and fades the hand out. handValueAnim is kept for reuse, while
     * handLineHAnim is dropped because each sweep builds its own.
     */
    private fun stopHandAnim() {
        handValueAnim.cancel()
        handLineHAnim?.cancel()
        handLineHAnim?.removeAllUpdateListeners()
        handLineHAnim?.removeAllListeners()
        handLineHAnim = null
        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(0f)
    }


    /**
     * Entry point for each step; omitting nowStep advances by one, which is how each step's
     * callback moves on. It always shows the overlay and clears earlier highlights. A group other
     * than GROUP_WELCOME, or a step outside 1–9, leaves the overlay in that state with no tip or
     * hand.
     */
    fun begin(gameLayout: GameLayout, nowGroup: Int, nowStep: Int = this.nowStep + 1) {
        this.gameLayout = gameLayout
        visibility = View.VISIBLE
        findViewById<CourseLayerBgView>(R.id.courseLayer).clearRects()
        this.nowGroup = nowGroup
        this.nowStep = nowStep
        if (nowGroup == GROUP_WELCOME) {
            when (nowStep) {
                1 -> {
                    beginWelcomeStep1(gameLayout)
                }

                2 -> {
                    beginWelcomeStep2(gameLayout)
                }

                3 -> {
                    beginWelcomeStep3(gameLayout)
                }

                4 -> {
                    beginWelcomeStep4(gameLayout)
                }

                5 -> {
                    beginWelcomeStep5(gameLayout)
                }

                6 -> {
                    beginWelcomeStep6(gameLayout)
                }

                7 -> {
                    beginWelcomeStep7(gameLayout)
                }

                8 -> {
                    beginWelcomeStep8(gameLayout)
                }

                9 -> {
                    beginWelcomeStep9(gameLayout)
                }
            }
        }
    }

    /**
     * Acts only on the row-sweep steps 5, 6 and 8. It fires the next button's listener through
     * callOnClick, which runs even while the button is hidden.
     */
    fun nextLine() {
        if (nowGroup == GROUP_WELCOME) {
            if (nowStep == 5 || nowStep == 6 || nowStep == 8) {
                findViewById<TextView>(R.id.btTutorialsNext).callOnClick()
            }
        }
    }

    /**
     * Counterpart for steps 7 and 9, which use the tap pulse; at any other step it does nothing.
     */
    fun nextTint() {
        if (nowGroup == GROUP_WELCOME) {
            if (nowStep == 7 || nowStep == 9) {
                findViewById<TextView>(R.id.btTutorialsNext).callOnClick()
            }
        }
    }

    /**
     * Runs the same reset as tapping the skip text.
     */
    fun skip() {
        findViewById<TextView>(R.id.tvSkip).callOnClick()
    }
}
