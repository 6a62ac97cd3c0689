/*
 * Draws and runs a number-pairing board on a scrolling grid whose cells sit in
 * archive.gameInfoList in reading order, so a cell's row is its index divided by the column count
 * and its column the remainder. Taps arrive from GestureCanvasUtil at TouchListener.onClick, which
 * selects cells and tests a pair with canPair and findConnectingPath. A valid pair is scored, and
 * fully matched rows are removed through applyMatch and onBoardCleared. findAllMatches drives
 * hints and checkGameOver, and addRow appends copies of every cell still in play. canTouch is the
 * shared lock: it is cleared while a tap or animation runs and set again in each completion
 * callback, and saveSnapshot copies the state and writes it to a Paper book under configName on a
 * background runner.
 */
package com.app.brain.num.match.canvas

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.app.brain.num.match.NumberMatchActivity
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.info.GameInfo
import com.app.brain.num.match.info.GameInfo.Companion.STATE_BASE
import com.app.brain.num.match.info.GameInfo.Companion.STATE_COMPLETE
import com.app.brain.num.match.info.GameInfo.Companion.STATE_DELETE
import com.app.brain.num.match.info.GameInfo.Companion.STATE_SELECT
import com.selvinor.cas.CasGroupAnimator
import com.selvinor.cas.info.CasGroupInfo
import com.selvinor.cas.info.CasInfo
import common.BackgroundRunner
import gesture.GestureCanvasUtil
import gesture.GestureListenerBase
import io.paperdb.Book
import io.paperdb.Paper
import res.ColorRes
import tools.ToastUtil
import util.Logger
import util.ScreenUtil
import kotlin.math.abs
import kotlin.random.Random

/**
 * Must be measured before play: onMeasure calls gridMetrics.layout, which sets cellSize and
 * installs the gesture listener, and every index-to-pixel formula below reads those metrics.
 */
class GameView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val borderColor = Color.parseColor("#596674")
    private val greyColor = Color.parseColor("#e1e7ee")
    private val blackColor = Color.BLACK
    private val shadowColor = Color.parseColor("#22000000")
    /**
     * selectedColor fills STATE_SELECT cells, appearColor is the fading overlay used by
     * animateAppear, and tipSelectedColor marks both tutorial cells and the stored hint pair.
     */
    private val selectedColor = resources.getColor(ColorRes.cellSelected)
    private val appearColor = resources.getColor(ColorRes.cellAppear)
    private val tipSelectedColor = resources.getColor(ColorRes.cellTip)

    /**
     * borderPaint draws the outer frame, gridPaint the inner lines, textPaint live digits and
     * dimTextPaint digits of completed or deleted cells; stroke widths and text sizes are set in
     * GridMetrics.layout because they scale with cellSize.
     */
    private val borderPaint = Paint()
    private val gridPaint = Paint()
    private val textPaint = Paint()
    private val dimTextPaint = Paint()
    /**
     * fillPaint is shared by tip, tutorial and selection fills, so drawCells sets its color before
     * every drawRect; alphaFillPaint keeps one color and only its alpha changes per cell.
     */
    private val fillPaint = Paint()
    private val alphaFillPaint = Paint()


    /**
     * Only horizontal centering is set here; vertical centering of digits is computed on each draw
     * in drawNumbers from the font metrics.
     */
    init {
        borderPaint.isAntiAlias = true
        dimTextPaint.isAntiAlias = true
        textPaint.typeface = NumberMatchActivity.typeface
        dimTextPaint.typeface = NumberMatchActivity.typeface
        textPaint.textAlign = Paint.Align.CENTER
        dimTextPaint.textAlign = Paint.Align.CENTER
        fillPaint.isAntiAlias = true
        alphaFillPaint.isAntiAlias = true
        fillPaint.color = selectedColor
        fillPaint.style = Paint.Style.FILL
        alphaFillPaint.color = appearColor
        alphaFillPaint.style = Paint.Style.FILL
    }

    /**
     * Current game state; gameInfos must point at this object's gameInfoList, so every path that
     * replaces archive (loadConfig directly, startNewGame through setupBoard) re-assigns gameInfos
     * as well.
     */
    var archive: GameArchiveInfo = GameArchiveInfo()

    /**
     * Same list object as archive.gameInfoList, so adding, removing or renumbering here changes
     * exactly what saveSnapshot serializes.
     */
    private var gameInfos = archive.gameInfoList
    /**
     * Saved games are stored under configName in this book; target scores are kept in a separate
     * book keyed by name, so a new game under an existing name reuses its stored target.
     */
    private var gameConfigBook: Book = Paper.book("game_config")
    private var targetScoreBook = Paper.book("target_score")
    /**
     * startNewGame gives no target score to the name "main_thread", and saveSnapshot stops writing
     * a "main_thread" game once it is over.
     */
    private var configName = "main_thread"
    /**
     * Main-looper handler: it posts animateAllIn after a load and brings save callbacks back from
     * the background write.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * selectedInfo is the first tapped cell; pendingInfo is the second cell of a pair while its
     * result is being animated; both are reset to null when the pair resolves.
     */
    private var selectedInfo: GameInfo? = null
    private var pendingInfo: GameInfo? = null

    /**
     * Starts false, so taps are ignored until the first appear animation finishes; onClick clears
     * it on entry and each branch or animation callback sets it back.
     */
    private var canTouch = false
    /**
     * Set by checkGameOver and forceGameOver, cleared only in loadConfig; saveSnapshot reads it.
     */
    private var gameOver = false
    /**
     * Guards addRow so a refill cannot start again until both of its appear animations have ended.
     */
    private var canRefill = true
    /**
     * Start time of the last write, used for the 3-second throttle in saveSnapshot.
     */
    private var lastSaveTime = 0L
    private var listener: GameListener? = null

    /**
     * When not empty, only these board indices accept taps, and drawCells highlights them.
     */
    private var tutorialIndices = mutableListOf<Int>()
    private var tutorialMode = false

    /**
     * Preset digits for the tutorial board: fifteen values fill its three rows of five columns in
     * reading order.
     */
    private val numbers = intArrayOf(6, 3, 2, 2, 5, 4, 9, 1, 4, 9, 1, 8, 6, 7, 4)
    private val otherNumbers = intArrayOf(4, 7, 1, 1, 5, 6, 2, 8, 4, 9, 1, 9, 6, 3, 4)

    /**
     * Created on first use with this view as its target; layout sets it up once and later calls
     * only replace its rects.
     */
    private val gestureCanvasUtil by lazy { GestureCanvasUtil(this) }

    /**
     * Geometry shared by drawing, hit-testing and scoring: visibleRows is how many rows fit on
     * screen, totalRows how many the content spans, and offsetX/offsetY the scroll translation
     * reported by onTransform.
     */
    inner class GridMetrics {
        /**
         * Evaluated when gridMetrics is constructed, while tutorialMode still holds false, so
         * these start at 12 and 9; setTutorialMode calls resetRows to change them afterwards.
         */
        var visibleRows = if (tutorialMode) 3 else 12
        var columns = if (tutorialMode) 5 else 9
        var totalRows = 12
        var contentWidth = 0F
        var contentHeight = 0F
        var cellSize = 0F
        var lastVisibleRows = 0
        var initialized = false
        var offsetX = 0F
        var offsetY = 0F
        var originX = 0F
        /**
         * Height of the whole content, e.g. 12 rows of 100 px with 20 px bottom padding gives
         * 1220.
         */
        val contentBottom: Float
            get() = totalRows * cellSize + paddingBottom
        val left: Float
            get() = originX
        val right: Float
            get() = originX + columns * cellSize
        val top: Float
            get() = paddingTop.toFloat()
        val gridLeft: Float
            get() = originX

        /**
         * Called from onMeasure on every measure. The padding argument is taken from both sides,
         * then view paddings are subtracted before dividing into columns, and originX centers the
         * grid; e.g. width 1080, padding 48, no view padding, 9 columns gives contentWidth 984,
         * cellSize 109.33 and originX 48.
         */
        fun layout(width: Int, padding: Float) {
            // Tutorial mode forces 3 rows of 5 columns and a 3-row content height, whatever
            // onMeasure computed for visibleRows.
            if (tutorialMode) {
                visibleRows = 3
                columns = 5
                totalRows = 3
            }
            contentWidth = width.toFloat() - (padding * 2)
            cellSize = (contentWidth - paddingLeft - paddingRight) / columns
            lastVisibleRows = visibleRows
            originX = (width.toFloat() - (columns * cellSize)) / 2
            contentHeight = cellSize * visibleRows + paddingTop + paddingBottom
            borderPaint.strokeWidth = cellSize * 0.06F
            gridPaint.strokeWidth = cellSize * 0.03F
            borderPaint.color = borderColor
            gridPaint.color = greyColor
            textPaint.color = blackColor
            dimTextPaint.color = shadowColor
            textPaint.textSize = cellSize * 0.75F
            dimTextPaint.textSize = cellSize * 0.75F

            var visibleRect = RectF()
            visibleRect.set(0F, 0F, contentWidth, contentHeight)
            var contentRect = RectF()
            contentRect.set(0F, 0F, contentWidth, contentHeight)
            // The listener and a fixed 1x scale are installed only on the first layout; later
            // layouts, such as after a rotation, only replace the helper's rects.
            if (!initialized) {
                initialized = true
                gestureCanvasUtil.setup(visibleRect, contentRect)
                gestureCanvasUtil.setMinScale(1F)
                gestureCanvasUtil.setMaxScale(1F)
                gestureCanvasUtil.setListener(TouchListener())
            } else {
                gestureCanvasUtil.setCanvasRect(visibleRect)
                gestureCanvasUtil.setViewRect(contentRect)
            }
            // Re-derives totalRows and the scroll limits from the current cell count, since
            // cellSize may have just changed.
            updateGridLayout(gameInfos.size)
        }

        /**
         * Restores visibleRows and columns for the current mode, undoing any row reduction
         * onMeasure applied; totalRows is left for layout and updateGridLayout to set.
         */
        fun resetRows() {
            var rowCount: Int
            var columnCount: Int
            if (tutorialMode) {
                columnCount = 5
                rowCount = 3
            } else {
                rowCount = 12
                columnCount = 9
            }
            visibleRows = rowCount
            columns = columnCount
        }
    }

    /**
     * Receives taps and scroll transforms from GestureCanvasUtil once layout has registered it.
     */
    inner class TouchListener : GestureListenerBase() {
        /**
         * Hit-tests a tap and runs the selection steps: the first tap selects; a second tap on a
         * pairable in-play cell with nothing between them scores the pair; a blocked pair shakes
         * the blockers and resets; a non-pairable cell takes over the selection; tapping the
         * selected cell again clears it.
         */
        override fun onClick(x: Float, y: Float) {
            if (!canTouch) {
                return
            }
            // Locked on entry so no second tap can start while this one or its animation runs;
            // each exit path below, or the animation callback, unlocks it.
            canTouch = false
            // Converts the tap into board space by removing the scroll offset and padding; e.g.
            // cellSize 100, paddingTop 0, offsetY -250 and y 320 give row (320 + 250) / 100 = 5.7,
            // i.e. row 5.
            val row = (y - gridMetrics.offsetY - paddingTop) / gridMetrics.cellSize
            val column = (x - gridMetrics.offsetX - gridMetrics.gridLeft) / gridMetrics.cellSize
            // Taps left or right of the grid or above its top are dropped; there is no lower bound
            // here, so taps below the last cell are rejected by the index check that follows.
            if (!(column < 0F) && !(column >= gridMetrics.columns) && !(row < 0F)) {
                val index = row.toInt() * gridMetrics.columns + column.toInt()
                // In the tutorial only the listed indices respond; any other tap falls through to
                // the unlock at the end.
                if (tutorialIndices.isEmpty() || tutorialIndices.contains(index)) {
                    if (index >= gameInfos.size) {
                        canTouch = true
                        return
                    }
                    val info = gameInfos[index]
                    // Completed and deleted cells ignore taps and fall through to the final
                    // unlock.
                    if (info.state != STATE_COMPLETE && info.state != STATE_DELETE) {
                        // No cell selected yet, so this one becomes selectedInfo; the toggle back
                        // to STATE_BASE applies only to a cell already marked selected while
                        // selectedInfo was null.
                        if (selectedInfo == null) {
                            selectedInfo = info
                            if (info.state == STATE_SELECT) {
                                info.state = STATE_BASE
                            } else {
                                info.state = STATE_SELECT
                            }
                            canTouch = true
                            listener?.onCellSelected()
                            ViewCompat.postInvalidateOnAnimation(this@GameView)
                            saveProgress()
                            return
                        }
                        // Second tap on an unselected cell: a pair needs equal digits or a sum of
                        // 10, and no in-play cell may lie between the two.
                        if (info.state == STATE_BASE) {
                            if (canPair(selectedInfo!!, info)) {
                                val path = findConnectingPath(selectedInfo!!, info)
                                // An empty path means nothing blocks the pair, and animateShake
                                // runs its callback at once for an empty list, so the scoring
                                // below happens synchronously within this tap.
                                if (path.isEmpty()) {
                                    pendingInfo = info
                                    selectedInfo?.state = STATE_SELECT
                                    pendingInfo?.state = STATE_SELECT
                                    animateShake(path) {
                                        selectedInfo?.state = STATE_COMPLETE
                                        pendingInfo?.state = STATE_COMPLETE
                                        // getPairScore gives level for touching cells and 4 ×
                                        // level otherwise, and each cleared row adds 10 × level;
                                        // e.g. level 2, a distant pair that clears one row scores
                                        // 8 + 20 = 28.
                                        var score = getPairScore(selectedInfo!!.index, pendingInfo!!.index)
                                        val level = archive.level // applyMatch raises it when the board empties
                                        // Taken before applyMatch, because removing cleared rows
                                        // renumbers the cells and moves them on screen.
                                        val midpoint = getMidpoint(selectedInfo!!.index, pendingInfo!!.index)
                                        // A stored hint may point at the cells just matched or at
                                        // indices about to shift, so it is dropped on every match.
                                        archive.tipArray = null
                                        ViewCompat.postInvalidateOnAnimation(this@GameView)
                                        val clearedRows = applyMatch(selectedInfo!!, pendingInfo!!)
                                        if (clearedRows > 0) {
                                            score += clearedRows * level * 10
                                            listener?.onRowCleared()
                                        } else {
                                            listener?.onMatched()
                                        }
                                        archive.score = archive.score + score
                                        listener?.onScoreGained(score, midpoint.x, midpoint.y)
                                        // Runs after the board has been updated, so a board
                                        // emptied by this match has no cells left and cannot end
                                        // the game.
                                        checkGameOver()
                                        selectedInfo = null
                                        pendingInfo = null
                                        canTouch = true
                                        ViewCompat.postInvalidateOnAnimation(this@GameView)
                                        saveProgress()
                                    }
                                } else {
                                    // A non-empty path lists the in-play cells between the two;
                                    // those blockers shake, then both chosen cells return to
                                    // STATE_BASE and the selection is dropped.
                                    listener?.onMismatch()
                                    info.state = STATE_SELECT
                                    pendingInfo = info
                                    animateShake(path) {
                                        selectedInfo?.state = STATE_BASE
                                        selectedInfo = null
                                        pendingInfo?.state = STATE_BASE
                                        pendingInfo = null
                                        canTouch = true
                                        ViewCompat.postInvalidateOnAnimation(this@GameView)
                                        saveProgress()
                                    }
                                }
                                return
                            }
                            // The digits do not pair, so the new cell takes over the selection
                            // instead of counting as a miss.
                            listener?.onCellSelected()
                            selectedInfo?.state = STATE_BASE
                            pendingInfo = null
                            selectedInfo = info
                            info.state = STATE_SELECT
                            canTouch = true
                            ViewCompat.postInvalidateOnAnimation(this@GameView)
                            saveProgress()
                            return
                        }
                        // Tapping the selected cell itself deselects it; canTouch is restored by
                        // the last line of the method.
                        if (info.state == STATE_SELECT) {
                            info.state = STATE_BASE
                            selectedInfo = null
                            ViewCompat.postInvalidateOnAnimation(this@GameView)
                        }
                    }
                }
            }
            canTouch = true
        }

        /**
         * Stores the scroll offsets reported by the gesture helper; scale is ignored because
         * layout pins the minimum and maximum scale at 1.
         */
        override fun onTransform(offsetX: Float, offsetY: Float, scale: Float) {
            gridMetrics.offsetX = offsetX
            gridMetrics.offsetY = offsetY
            ViewCompat.postInvalidateOnAnimation(this@GameView)
        }
    }

    /**
     * Host callbacks: onNoMoves comes from checkGameOver when cells remain but no pair exists,
     * onFail after the final save, onLevelChanged from restartGame, and onScoreGained carries a
     * screen point for the score feedback.
     */
    interface GameListener {
        fun onCellSelected()
        fun onMismatch()
        fun onMatched()
        fun onScoreGained(score: Int, x: Float, y: Float)
        fun onLevelChanged(level: Int)
        fun onRowCleared()
        fun onNoMoves()
        fun onFail()
    }

    /**
     * Declared after tutorialMode has its initial value, so GridMetrics starts in the 12-row,
     * 9-column setup.
     */
    private val gridMetrics = GridMetrics()

    /**
     * Scratch rect reused for each cell and for the clip, so onDraw allocates no rects.
     */
    private val boardRect = RectF()

    private var firstDraw = true
    val config: GameArchiveInfo
        get() = this.archive

    /**
     * Picks a random pair from findAllMatches and stores it in archive.tipArray, so drawCells
     * highlights both cells until the next match clears it, then shakes both digits; returns false
     * and changes nothing when no pair exists.
     */
    fun showHint(): Boolean {
        val matches = this.findAllMatches()
        if (matches.isNotEmpty()) {
            val hintCells = matches.random(Random.Default)
            val selected = gameInfos[hintCells[0]]
            val pending = gameInfos[hintCells[1]]
            archive.tipArray = hintCells
            ViewCompat.postInvalidateOnAnimation(this)
            animateShake(mutableListOf(selected, pending)) { }
            return true
        }
        return false
    }

    /**
     * Returns true when no hint is stored; when one is stored, it shakes those two cells again as
     * a reminder and returns false.
     */
    fun hasNoTip(): Boolean {
        val noTipAvailable = archive.tipArray == null
        val currentTip = archive.tipArray
        if (!noTipAvailable && currentTip != null) {
            animateShake(mutableListOf(gameInfos[currentTip[0]], gameInfos[currentTip[1]])) { }
        }
        return noTipAvailable
    }

    /**
     * Called after each match, each refill and each load; it costs one full findAllMatches pass
     * over the board.
     */
    public fun checkGameOver() {
        val matches = this.findAllMatches()
        if (matches.isEmpty() && archive.gameInfoList.isNotEmpty()) {
            this.listener?.onNoMoves()
        }
        // onNoMoves above fires whenever cells remain but no pair exists, even while refills
        // remain; a board just emptied starts anew instead. The game only
        // ends when refills are used up and cells are still left.
        if (archive.gameInfoList.isNotEmpty() && archive.addNumber == 0 && matches.isEmpty()) {
            // onFail is passed as the save callback, so it runs after the write finishes, or at
            // once in the cases where saveSnapshot skips writing.
            this.gameOver = true
            archive.isFail = true
            if (archive.score >= archive.targetScore) {
                archive.isComplete = true
            }
            saveSnapshot(true) {
                listener?.onFail()
            }
        }
    }

    // Returns the cells of the given cell's row if every cell in it is already matched, else an empty list
    private fun getMatchedRow(selected: GameInfo): MutableList<GameInfo> {
        // The loop stops at the end of the list, so a short last row counts as matched when all of
        // its existing cells are complete; e.g. 30 cells on 9 columns leave row 3 with indices
        // 27..29 only.
        val list = mutableListOf<GameInfo>()
        val rowIndex = selected.index / gridMetrics.columns
        for (column in 0..<gridMetrics.columns) {
            val rowIndexPos = gridMetrics.columns * rowIndex + column
            if (rowIndexPos >= gameInfos.size) {
                break
            }
            val cell = gameInfos[rowIndexPos]
            if (cell.state == STATE_COMPLETE) {
                list.add(cell)
            } else {
                list.clear()
                break
            }
        }
        return list
    }

    /**
     * Equal digits or digits summing to 10 pair, e.g. 3 with 7 or 4 with 4, and a cell never pairs
     * with itself; position is checked separately by findConnectingPath.
     */
    private fun canPair(
        cell1: GameInfo, cell2: GameInfo
    ): Boolean {
        if (cell1.index == cell2.index) {
            return false
        }
        return cell1.num == cell2.num || cell1.num + cell2.num == 10
    }

    fun clearTutorialChoices() {
        tutorialIndices.clear()
    }

    /**
     * Inner vertical lines run the full content height and are not culled; horizontal lines are
     * drawn only near the visible band; the frame has top, left and right edges only.
     */
    private fun drawGridLines(canvas: Canvas) {
        for (i in 1..8) {
            canvas.drawLine(
                gridMetrics.left + (gridMetrics.cellSize * i),
                gridMetrics.top + gridMetrics.offsetY,
                gridMetrics.left + (gridMetrics.cellSize * i),
                gridMetrics.contentBottom + gridMetrics.offsetY,
                gridPaint
            )
        }

        var rowIndex = 1
        while (rowIndex <= gridMetrics.totalRows) {
            val y = gridMetrics.top + (gridMetrics.cellSize * rowIndex) + gridMetrics.offsetY
            // Keeps only lines from one cell above the view to two cells below its visible height,
            // so a tall scrolled board does not draw every row.
            if (y > -gridMetrics.cellSize && y < gridMetrics.contentHeight + (gridMetrics.cellSize * 2)) {
                canvas.drawLine(gridMetrics.left, y, gridMetrics.right, y, gridPaint)
            }
            rowIndex++
        }
        // The top border reaches half its stroke past each side so its ends cover the corners of
        // the side borders.
        canvas.drawLine(
            gridMetrics.left - borderPaint.strokeWidth / 2F,
            gridMetrics.top + gridMetrics.offsetY,
            gridMetrics.right + borderPaint.strokeWidth / 2F,
            gridMetrics.top + gridMetrics.offsetY,
            borderPaint
        )
        canvas.drawLine(
            gridMetrics.left,
            gridMetrics.top + gridMetrics.offsetY,
            gridMetrics.left,
            gridMetrics.contentBottom + gridMetrics.offsetY + gridPaint.strokeWidth / 2F,
            borderPaint
        )

        canvas.drawLine(
            gridMetrics.right,
            gridMetrics.top + gridMetrics.offsetY,
            gridMetrics.right,
            gridMetrics.contentBottom + gridMetrics.offsetY + gridPaint.strokeWidth / 2F,
            borderPaint
        )
    }

    /**
     * Paints cell backgrounds only; digits come later in drawNumbers. Cells outside the band from
     * one cell above the view to one cell below contentHeight are skipped. A tutorial cell gets
     * the tip color first, and any selection fill, tip fill or fade overlay is drawn over it.
     */
    private fun drawCells(canvas: Canvas) {
        for (i in gameInfos.indices) {
            val column = (i % gridMetrics.columns)
            val row = (i / gridMetrics.columns)
            val cellLeft = gridMetrics.left + (gridMetrics.cellSize * column)
            val cellRight = gridMetrics.left + (gridMetrics.cellSize * (column + 1))
            val cellTop = gridMetrics.top + (gridMetrics.cellSize * row) + gridMetrics.offsetY
            val cellBottom = gridMetrics.top + (gridMetrics.cellSize * (row + 1)) + gridMetrics.offsetY
            if (cellTop <= -gridMetrics.cellSize || cellBottom >= gridMetrics.contentHeight + gridMetrics.cellSize) {
                continue
            }
            boardRect.set(cellLeft, cellTop, cellRight, cellBottom)
            val cell = gameInfos[i]
            if (tutorialIndices.contains(i)) {
                fillPaint.color = tipSelectedColor
                canvas.drawRect(boardRect, fillPaint)
            }
            if (cell.state == STATE_BASE) {
                val tipArray = archive.tipArray
                // Only STATE_BASE cells show the hint color; a selected hint cell shows the
                // selection color instead.
                if (tipArray != null && (cell.index == tipArray[0] || cell.index == tipArray[1])) {
                    fillPaint.color = tipSelectedColor
                    canvas.drawRect(boardRect, fillPaint)
                }
                // fillAlpha falls from 1 to 0 during animateAppear, so new cells flash appearColor
                // and fade out; e.g. fillAlpha 0.5 gives alpha 127.
                if (cell.fillAlpha > 0F) {
                    alphaFillPaint.alpha = (cell.fillAlpha * 255).toInt()
                    canvas.drawRect(boardRect, alphaFillPaint)
                }
            } else if (cell.state == STATE_SELECT) {
                fillPaint.color = selectedColor
                canvas.drawRect(boardRect, fillPaint)
            }
        }
    }

    /**
     * Digit positions add the cell's own offsetX/offsetY, which animateShake moves, so only the
     * digit sways while its background stays in place.
     */
    private fun drawNumbers(canvas: Canvas) {
        for (i in gameInfos.indices) {
            val cell = gameInfos[i]
            val column = (i % gridMetrics.columns)
            val row = (i / gridMetrics.columns)
            val moveLeft = gridMetrics.left + (gridMetrics.cellSize * column) + cell.offsetX
            val moveRight = gridMetrics.left + (gridMetrics.cellSize * (column + 1)) + cell.offsetX
            val moveTop = gridMetrics.top + (gridMetrics.cellSize * row) + cell.offsetY + gridMetrics.offsetY
            val moveBottom =
                gridMetrics.top + (gridMetrics.cellSize * (row + 1)) + cell.offsetY + gridMetrics.offsetY
            if (moveTop <= -gridMetrics.cellSize || moveBottom >= gridMetrics.contentHeight + gridMetrics.cellSize) {
                continue
            }
            val numberPaint: Paint
            // Live digits fade in through numAlpha; completed and deleted cells are drawn with the
            // shadow-colored paint and ignore numAlpha.
            if (cell.state == STATE_BASE || cell.state == STATE_SELECT) {
                textPaint.alpha = (255.0F * cell.numAlpha).toInt()
                numberPaint = textPaint
            } else {
                numberPaint = dimTextPaint
            }
            // Baseline is the cell center minus half of font top plus bottom; with top -80 and
            // bottom 20 the baseline sits 30 px below center, which centers the glyph box
            // vertically.
            canvas.drawText(
                "${cell.num}",
                (moveLeft + moveRight) / 2F,
                ((moveTop + moveBottom) / 2F) - (numberPaint.fontMetrics.top / 2F) - (numberPaint.fontMetrics.bottom / 2F),
                numberPaint
            )
        }
    }

    /**
     * In-play cells strictly between two rows of one column: the range starts at the smaller row
     * and both end rows are skipped, e.g. rows 1 and 4 check rows 2 and 3.
     */
    private fun getColumnPath(
        col: Int, row1: Int, row2: Int
    ): MutableList<GameInfo> {
        val list = ArrayList<GameInfo>()
        for (row in kotlin.math.min(row1, row2)..<kotlin.math.max(
            row1,
            row2
        )) {
            if (row != row1 && row != row2) {
                val pathIndex = row * gridMetrics.columns + col
                if (pathIndex > 0 && pathIndex < gameInfos.size) {
                    val pathCell = gameInfos[pathIndex]
                    if (pathCell.state != STATE_DELETE && pathCell.state != STATE_COMPLETE) {
                        list.add(pathCell)
                    }
                }
            }
        }
        return list
    }

    /**
     * Walks from cell 1 toward cell 2 one row and one column per step; findConnectingPath calls it
     * only when row and column distances are equal. Step 0 is cell 1 itself and the loop stops
     * before cell 2; e.g. (row 0, col 0) to (3, 3) checks (1, 1) and (2, 2).
     */
    private fun getDiagonalPath(
        col1: Int, col2: Int, row1: Int, row2: Int
    ): List<GameInfo> {
        val colDiff = col1 - col2
        val steps = abs(colDiff)
        var rowStep = -1
        val colStep = if (colDiff < 0) 1 else -1
        if (row1 - row2 < 0) {
            rowStep = 1
        }
        val list = ArrayList<GameInfo>()
        for (step in 0..<steps) {
            val col = (colStep * step) + col1
            val row = (step * rowStep) + row1
            if (col != col1 && col != col2) {
                val pathIndex = (row * gridMetrics.columns) + col
                if (pathIndex > 0 && pathIndex < gameInfos.size) {
                    val pathCell = gameInfos[pathIndex]
                    if (pathCell.state != STATE_DELETE && pathCell.state != STATE_COMPLETE) {
                        list.add(pathCell)
                    }
                }
            }
        }
        return list
    }

    /**
     * In-play cells strictly between two indices in reading order, so the scan wraps from the end
     * of one row to the start of the next; e.g. indices 7 and 11 on 9 columns check 8, 9 and 10.
     */
    private fun getRowPath(
        index1: Int, index2: Int
    ): MutableList<GameInfo> {
        val list = ArrayList<GameInfo>()
        for (i in kotlin.math.min(index1, index2) + 1..<kotlin.math.max(
            index1,
            index2
        )) {
            val cell = gameInfos[i]
            if (cell.state == STATE_DELETE || cell.state == STATE_COMPLETE) {
                continue
            }
            list.add(cell)
        }
        return list
    }

    /**
     * In-play cells strictly between two columns of one row; e.g. columns 2 and 6 check 3, 4 and
     * 5.
     */
    private fun getHorizontalPath(
        row: Int, col1: Int, col2: Int
    ): List<GameInfo> {
        val list = ArrayList<GameInfo>()
        for (col in kotlin.math.min(col1, col2)..<kotlin.math.max(
            col1,
            col2
        )) {
            if (col != col1 && col != col2) {
                val pathIndex = (gridMetrics.columns * row) + col
                if (pathIndex > 0 && pathIndex < gameInfos.size) {
                    val pathCell = gameInfos[pathIndex]
                    if (pathCell.state != STATE_DELETE && pathCell.state != STATE_COMPLETE) {
                        list.add(pathCell)
                    }
                }
            }
        }
        return list
    }

    // Cells still in play that block the line between two cells; empty when the pair may be matched
    private fun findConnectingPath(
        cell1: GameInfo, cell2: GameInfo
    ): List<GameInfo> {
        // Tests run in order: same row, same column, an exact diagonal, and otherwise the
        // reading-order path; e.g. on 9 columns indices 3 and 30 share column 3, while 0 and 20
        // (row 2, column 2) lie on a diagonal.
        val row1 = cell1.index / gridMetrics.columns
        val col1 = cell1.index % gridMetrics.columns
        val row2 = cell2.index / gridMetrics.columns
        val col2 = cell2.index % gridMetrics.columns
        return when {
            row1 == row2 -> getHorizontalPath(row1, col1, col2).takeIf { it.isNotEmpty() }
                ?: mutableListOf()
            col1 == col2 -> getColumnPath(col1, row1, row2).takeIf { it.isNotEmpty() } ?: mutableListOf()
            kotlin.math.abs(row1 - row2) == kotlin.math.abs(col1 - col2) -> {
                getDiagonalPath(col1, col2, row1, row2).takeIf { it.isNotEmpty() } ?: mutableListOf()
            }

            else -> getRowPath(cell1.index, cell2.index).takeIf { it.isNotEmpty() }
                ?: mutableListOf()
        }
    }

    /**
     * Looks up and then down one column for the nearest cell in play and returns its index if its
     * digit pairs; completed and deleted cells are skipped and do not block. Each direction stops
     * at the first cell in play, paired or not, so at most one index per direction is returned.
     */
    private fun findColumnMatches(
        num: Int, cellCol: Int, cellRow: Int
    ): MutableList<Int> {
        val list = ArrayList<Int>()
        // Rows spanned plus one, e.g. 27 cells on 9 columns gives 4, so it can include a row
        // beyond the last cell; the downward scan therefore checks indices against the list size.
        val rowCount = gameInfos.size / gridMetrics.columns + 1
        var rowIndex = kotlin.math.max(0, cellRow)
        val minRowIndex = kotlin.math.min(0, cellRow)

        // Upward scan from the cell's row to row 0; every index above is smaller than the cell's
        // own, so those cells always exist.
        while (rowIndex >= minRowIndex) {
            if (rowIndex != cellRow && rowIndex < rowCount) {
                val cellIndex = (rowIndex * gridMetrics.columns) + cellCol
                val targetCell = gameInfos[cellIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(cellIndex)
                    }
                    break
                }
            }
            rowIndex--
        }

        // Downward scan from the cell's row to the last counted row, returning at the first cell
        // in play.
        for (row in kotlin.math.min(rowCount - 1, cellRow)..<kotlin.math.max(
            rowCount,
            cellRow
        )) {
            if (row != cellRow && row < rowCount) {
                val cellIndex = row * gridMetrics.columns + cellCol
                if (cellIndex < gameInfos.size) {
                    val targetCell = gameInfos[cellIndex]
                    if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                        if (targetCell.num + num == 10 || targetCell.num == num) {
                            list.add(cellIndex)
                        }
                        return list
                    }
                }
            }
        }
        return list
    }

    /**
     * Same nearest-cell search along the four diagonals, in the order up-left, down-right,
     * up-right, down-left, with at most one index per direction. Step 0 is the cell itself and is
     * excluded by the row and column test.
     */
    private fun findDiagonalMatches(
        num: Int, cellCol: Int, cellRow: Int
    ): MutableList<Int> {
        val list = ArrayList<Int>()
        val rowCount = gameInfos.size / gridMetrics.columns + 1
        // Step count keeps row and column at 0 or above; e.g. (row 2, column 5) takes 3 steps and
        // reaches (0, 3).
        val upLeftSteps = kotlin.math.min(cellRow, cellCol) + 1
        var step = 0
        while (step < upLeftSteps) {
            val col = cellCol - step
            val row = cellRow - step
            val pathIndex = row * gridMetrics.columns + col
            if (row != cellRow && col != cellCol && pathIndex >= 0) {
                val targetCell = gameInfos[pathIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(pathIndex)
                        break
                    }
                    break
                }
            }
            step++
        }

        // Bounded by the rows to rowCount and the columns to the right edge; steps past the last
        // cell are filtered by the size check.
        val downRightSteps = kotlin.math.min(rowCount - cellRow, gridMetrics.columns - cellCol)
        for (downRightStep in 0..<downRightSteps) {
            val row = cellRow + downRightStep
            val col = cellCol + downRightStep
            val pathIndex = row * gridMetrics.columns + col
            if (row != cellRow && col != cellCol && pathIndex < gameInfos.size && pathIndex >= 0) {
                val targetCell = gameInfos[pathIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(pathIndex)
                        break
                    }
                    break
                }
            }
        }

        val upRightSteps = kotlin.math.min(cellRow + 1, gridMetrics.columns - cellCol)
        for (upRightStep in 0..<upRightSteps) {
            val row = cellRow - upRightStep
            val col = cellCol + upRightStep
            val pathIndex = row * gridMetrics.columns + col
            if (row != cellRow && col != cellCol && pathIndex < gameInfos.size && pathIndex >= 0) {
                val targetCell = gameInfos[pathIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(pathIndex)
                        break
                    }
                    break
                }
            }
        }

        val downLeftSteps = kotlin.math.min(cellCol + 1, rowCount - cellRow)
        for (downLeftStep in 0..<downLeftSteps) {
            val row = cellRow + downLeftStep
            val col = cellCol - downLeftStep
            val pathIndex = row * gridMetrics.columns + col
            if (row != cellRow && col != cellCol && pathIndex < gameInfos.size && pathIndex >= 0) {
                val targetCell = gameInfos[pathIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(pathIndex)
                        break
                    }
                    break
                }
            }
        }
        return list
    }

    /**
     * Reading-order neighbours: scans backward from the cell to index 0 and forward to the end,
     * takes the first cell in play each way and keeps it only if it pairs, so the last cell of a
     * row can pair with the first in-play cell of a later row.
     */
    private fun findRowMatches(
        num: Int, cellCol: Int, cellRow: Int
    ): MutableList<Int> {
        val list = ArrayList<Int>()
        val cellCount = gameInfos.size
        val cellIndex = cellRow * gridMetrics.columns + cellCol
        var index = kotlin.math.max(0, cellIndex)
        val minIndex = kotlin.math.min(0, cellIndex)

        while (index >= minIndex) {
            if (index != cellIndex && index < cellCount) {
                val targetCell = gameInfos[index]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(index)
                        break
                    }
                    break
                }
            }
            index--
        }

        for (nextIndex in kotlin.math.min(cellCount - 1, cellIndex)..<kotlin.math.max(
            cellCount,
            cellIndex
        )) {
            if (nextIndex != cellIndex && nextIndex < cellCount) {
                val targetCell = gameInfos[nextIndex]
                if (targetCell.state == STATE_SELECT || targetCell.state == STATE_BASE) {
                    if (targetCell.num + num == 10 || targetCell.num == num) {
                        list.add(nextIndex)
                    }
                    return list
                }
            }
        }
        return list
    }

    /**
     * Each in-play cell adds the pairs its row, column and diagonal scans find, so a pair A–B
     * shows up from both ends as [A, B] and [B, A], and can repeat when two scans reach the same
     * cell. Each IntArray holds two board indices, and an empty result means no move remains.
     */
    private fun findAllMatches(): MutableList<IntArray> {
        val list = ArrayList<IntArray>()
        val cellCount = gameInfos.size
        for (index in 0..<cellCount) {
            val cell = gameInfos[index]
            if (cell.state == STATE_BASE || cell.state == STATE_SELECT) {
                val cellCol = index % gridMetrics.columns
                val cellRow = index / gridMetrics.columns
                val rowMatches = findRowMatches(cell.num, cellCol, cellRow)
                val columnMatches = findColumnMatches(cell.num, cellCol, cellRow)
                val diagonalMatches = findDiagonalMatches(cell.num, cellCol, cellRow)
                val targets = ArrayList<Int>()
                targets.addAll(rowMatches)
                targets.addAll(columnMatches)
                targets.addAll(diagonalMatches)
                for (targetIndex in targets) {
                    val pair = IntArray(2)
                    pair[0] = index
                    pair[1] = targetIndex
                    list.add(pair)
                }
            }
        }
        return list
    }

    /**
     * Screen point halfway between the two cell centers, including the vertical scroll; floatX1 +
     * floatX2 is the first center. Example: left 0, cellSize 100, columns 0 and 2 give (0 + 50 +
     * 250) / 2 = 150.
     */
    private fun getMidpoint(
        index1: Int, index2: Int
    ): PointF {
        val row1 = index1 / gridMetrics.columns
        val row2 = index2 / gridMetrics.columns
        val column1 = index1 % gridMetrics.columns
        val column2 = index2 % gridMetrics.columns
        val floatX1 = gridMetrics.left + column1 * gridMetrics.cellSize
        val floatX2 = gridMetrics.cellSize / 2F
        val floatX3 = gridMetrics.left + column2 * gridMetrics.cellSize + gridMetrics.cellSize / 2F
        val floatY1 = gridMetrics.top + row1 * gridMetrics.cellSize +
                gridMetrics.offsetY + gridMetrics.cellSize / 2F
        val floatY2 = gridMetrics.top + row2 * gridMetrics.cellSize +
                gridMetrics.offsetY + gridMetrics.cellSize / 2F
        return PointF((floatX1 + floatX2 + floatX3) / 2F, (floatY1 + floatY2) / 2F)
    }

    // Digits 1..9 for which "pairs with a neighbouring cell on the 9-wide board" equals the flag
    private fun findValidNumbers(cellIndex: Int, flag: Boolean): MutableList<Int> {
        // Only cells already in the list count: during fillRandomBoard the list size equals
        // cellIndex, so the size test keeps the row above and the cell to the left. Each neighbour
        // rules out at most two digits, its own and 10 minus it, so up to four neighbours leave a
        // digit for flag false, and any placed neighbour gives one for flag true.
        var paired: Boolean
        val row = cellIndex / gridMetrics.columns
        val firstRow = row - 1
        val lastRow = row + 1
        val column = cellIndex % gridMetrics.columns
        val firstColumn = column - 1
        val lastColumn = column + 1
        val list = ArrayList<Int>()
        val totalRows = gameInfos.size / gridMetrics.columns + 1

        for (digit in 1..9) {
            paired = false
            for (neighbourRow in firstRow..lastRow) {
                if (neighbourRow < 0 || neighbourRow >= totalRows) {
                    continue
                }
                if (paired) {
                    break
                }
                for (neighbourColumn in firstColumn..lastColumn) {
                    if (neighbourColumn < 0 || neighbourColumn >= gridMetrics.columns) {
                        continue
                    }
                    val cellIdx = (neighbourRow * gridMetrics.columns) + neighbourColumn
                    if (cellIdx != cellIndex && cellIdx >= 0 && cellIdx <= gameInfos.size) {
                        val neighbour = gameInfos[cellIdx]
                        if (neighbour.num + digit == 10 || digit == neighbour.num) {
                            paired = true
                            break
                        }
                    }
                }
            }

            if (paired == flag) {
                list.add(digit)
            }
        }

        return list
    }

    /**
     * Touching cells, diagonal ones included, score level and all others 4 × level; distance uses
     * row and column, so indices 8 and 9 on 9 columns (columns 8 and 0) count as far apart.
     */
    private fun getPairScore(
        index1: Int, index2: Int
    ): Int {
        val row1 = index1 / gridMetrics.columns
        val row2 = index2 / gridMetrics.columns
        val columnDistance = abs((index1 % gridMetrics.columns) - (index2 % gridMetrics.columns))
        val rowDistance = abs(row1 - row2)
        return if (columnDistance <= 1 && rowDistance <= 1) {
            archive.level
        } else {
            archive.level * 4
        }
    }

    /**
     * Every event goes to the gesture helper, which turns them into onClick and onTransform;
     * returning true keeps the rest of each gesture coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        gestureCanvasUtil.onTouchEvent(motionEvent)
        return true
    }

    /**
     * Restores the game stored under configName; when nothing is stored or it reads as null, a new
     * game starts under that name.
     */
    fun loadConfig(configName: String) {
        this.gameOver = false
        this.configName = configName
        this.selectedInfo = null
        this.pendingInfo = null
        this.gestureCanvasUtil.reset()

        if (this.gameConfigBook.contains(configName)) {
            val readConfigInfo = gameConfigBook.read<GameArchiveInfo>(configName)
            if (readConfigInfo != null) {
                this.archive = readConfigInfo
                this.archive.name = configName
                this.gameInfos = archive.gameInfoList
                // selectedInfo starts null after a load, so leftover SELECT marks are reset and no
                // cell looks selected without being tracked.
                for (cellInfo in gameInfos) {
                    if (cellInfo.state == STATE_SELECT) {
                        cellInfo.state = STATE_BASE
                    }
                }
                this.updateGridLayout(gameInfos.size)
                // Posted rather than started directly, so the fade-in begins after this call
                // returns; canTouch stays false until it ends.
                handler.post {
                    this.animateAllIn()
                }
                // Checked at once so a restored board with no moves left is reported on load.
                this.checkGameOver()
                return
            }
        }

        this.startNewGame(configName)
    }

    /**
     * Replaces the archive and lets setupBoard re-point gameInfos and deal cells. Named games
     * other than "main_thread" outside the tutorial get a target of 400, 450, 500, 550 or 600, but
     * a target already stored under the name wins.
     */
    fun startNewGame(name: String) {
        this.configName = name
        this.selectedInfo = null
        this.pendingInfo = null
        this.archive = GameArchiveInfo()
        archive.name = name
        if (name != "main_thread" && !tutorialMode) {
            val targetScore = ((Math.random() * 5.0).toInt()) * 50 + 400
            val readTargetScore = targetScoreBook.read(name, targetScore)
            val actualScore = readTargetScore ?: targetScore
            archive.targetScore = actualScore
            targetScoreBook.write(name, actualScore)
        }
        // Scrolls back to the top row for the new board.
        gridMetrics.offsetY = 0F
        setupBoard()
    }

    /**
     * Refill: uses up one of archive.addNumber and appends a copy of every cell still in play, in
     * order, after the last cell; e.g. 20 cells with 7 in play become 27, with copies at indices
     * 20..26. Returns false and does nothing while a refill is still animating.
     */
    fun addRow(): Boolean {
        if (canRefill.not()) {
            return false
        }
        archive.addNumber = archive.addNumber - 1
        canRefill = false
        canTouch = false
        val startIndex = gameInfos.size
        val newLocalInfos = mutableListOf<GameInfo>()
        for (cell in gameInfos) {
            if (cell.state == STATE_SELECT || cell.state == STATE_BASE) {
                newLocalInfos.add(cell)
            }
        }
        // Grows the scroll area when the rows after the refill reach totalRows; e.g. 100 + 20
        // cells on 9 columns gives 13 rows against 12.
        val rowCount = (gameInfos.size + newLocalInfos.size) / gridMetrics.columns
        if (rowCount >= gridMetrics.totalRows) {
            updateGridLayout(gameInfos.size + newLocalInfos.size)
        }
        // Existing cells replay their appear animation first, then the copies are added and
        // animated; taps and refills stay locked until the second animation ends.
        animateAppear(gameInfos) {
            val originArchiveList = mutableListOf<GameInfo>()
            for (i in newLocalInfos.indices) {
                val cellInfo = GameInfo().apply {
                    index = startIndex + i
                    state = STATE_BASE
                    num = newLocalInfos[i].num
                }
                originArchiveList.add(cellInfo)
            }
            gameInfos.addAll(originArchiveList)
            // Forced so the 3-second throttle in saveSnapshot cannot skip this write.
            saveProgress(true)
            animateAppear(originArchiveList) {
                ViewCompat.postInvalidateOnAnimation(this)
                canTouch = true
                canRefill = true
                checkGameOver()
            }
        }
        return true
    }

    /**
     * In tutorial mode only the level is reported. Otherwise four refills are granted, the shared
     * cell list is cleared in place and a new random board dealt, while score and level carry
     * over.
     */
    fun restartGame() {
        if (tutorialMode) {
            listener?.onLevelChanged(archive.level)
            return
        }
        this.selectedInfo = null
        this.pendingInfo = null
        this.archive.addNumber = 4
        this.archive.gameInfoList.clear()
        listener?.onLevelChanged(archive.level)
        this.setupBoard()
    }

    /**
     * Marks the given cells STATE_DELETE and then runs action, which in applyMatch removes every
     * deleted cell from the list.
     */
    private fun markMatched(
        list: MutableList<GameInfo>, action: () -> Unit
    ) {
        for (cell in list) {
            cell.state = STATE_DELETE
        }
        action()
    }

    // Removes fully matched rows of both cells; returns how many rows were cleared
    private fun applyMatch(
        selected: GameInfo, pending: GameInfo
    ): Int {
        // Counts up to two cleared rows, one for each cell of the pair.
        var matchCount = 0
        val matchedItems = mutableListOf<GameInfo>()
        val horizontalMatches = this.getMatchedRow(selected)
        if (horizontalMatches.isNotEmpty()) {
            matchedItems.addAll(horizontalMatches)
            matchCount = 1
        }
        // The second cell's row is checked only when it differs, so one cleared row is never
        // counted twice.
        if (selected.index / gridMetrics.columns != pending.index / gridMetrics.columns) {
            val verticalMatches = this.getMatchedRow(pending)
            if (verticalMatches.isNotEmpty()) {
                matchCount += 1
                matchedItems.addAll(verticalMatches)
            }
        }
        if (matchedItems.isNotEmpty()) {
            markMatched(matchedItems) {
                // Removal leaves the remaining cells with stale indices; onBoardCleared renumbers
                // them before anything reads positions again.
                gameInfos.removeAll {
                    it.state == STATE_DELETE
                }
                onBoardCleared()
                ViewCompat.postInvalidateOnAnimation(this)
                canTouch = true
            }
        } else {
            canTouch = true
        }
        return matchCount
    }

    /**
     * totalRows is one more than the full rows of cells but never below visibleRows; e.g. 27 cells
     * on 9 columns gives max(4, 12) = 12, and 117 cells gives 14.
     */
    private fun updateGridLayout(count: Int) {
        gridMetrics.totalRows = if (tutorialMode) 3 else kotlin.math.max(
            count / gridMetrics.columns + 1,
            gridMetrics.visibleRows
        )
        val canvasRect = RectF()
        canvasRect.set(0F, 0F, gridMetrics.right, gridMetrics.contentBottom)
        gestureCanvasUtil.setCanvasRect(canvasRect)
        val showRect = RectF()
        showRect.set(0F, 0F, gridMetrics.right, gridMetrics.cellSize * gridMetrics.visibleRows)
        gestureCanvasUtil.setShowRect(showRect)
        val limitRect = RectF()
        // Top edge is the visible height minus contentBottom, negative by the hidden part of the
        // content; e.g. 10 visible rows of 100 px, 14 rows and 20 px bottom padding give 1000 -
        // 1420 = -420.
        limitRect.set(
            0F,
            gridMetrics.cellSize * gridMetrics.visibleRows - gridMetrics.contentBottom,
            gridMetrics.right,
            gridMetrics.contentBottom
        )
        gestureCanvasUtil.setLimitRect(limitRect)
    }

    /**
     * Cells are grouped by 1-based column, and groups are sorted by that key. Only state-0 cells
     * get an item. CasInfo.id is the position in list, not the board index.
     */
    private fun animateAppear(list: MutableList<GameInfo>, action: () -> Unit) {
        val animationGroups = mutableListOf<CasGroupInfo>()
        val groupMap = mutableMapOf<Int, CasGroupInfo>()
        for (index in list.indices) {
            val itemInfo = list[index]
            val column = itemInfo.index % gridMetrics.columns + 1
            val animGroup = groupMap[column] ?: CasGroupInfo()
            animGroup.id = column
            if (itemInfo.state == STATE_BASE) {
                val itemAnim = CasInfo().apply {
                    this.id = index
                    this.xFrom = 1F
                    this.xTo = 0F
                }
                animGroup.infoList.add(itemAnim)
            }
            groupMap[column] = animGroup
        }
        for (g in groupMap.values) {
            animationGroups.add(g)
        }
        if (animationGroups.size > 1) {
            animationGroups.sortWith { group, nextGroup ->
                compareValues(group.id, nextGroup.id)
            }
        }
        // Runs for 800 ms; action is called from onAnimEnd.
        val casGroupAnimator = CasGroupAnimator(animationGroups, 0.12F)
        casGroupAnimator.duration = 800L
        casGroupAnimator.listener = object : CasGroupAnimator.Listener {
            override fun onUpdateAnim(valueAnimator: ValueAnimator) {
                ViewCompat.postInvalidateOnAnimation(this@GameView)
            }

            // Each tick fades the cell's overlay out as fillAlpha = 1 - fraction and, for cells
            // whose digit is not yet fully shown, fades the digit in; the range check skips ids
            // outside the list.
            override fun onUpdateItem(itemAnim: CasInfo) {
                if (itemAnim.id >= 0 && itemAnim.id < list.size) {
                    val itemInfo = list[itemAnim.id]
                    itemInfo.fillAlpha = 1F - itemAnim.fraction
                    if (itemInfo.numAlpha < 1F) {
                        itemInfo.numAlpha = itemAnim.fraction
                    }
                }
            }

            override fun onAnimEnd() {
                action.invoke()
            }
        }
        casGroupAnimator.start()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Ends the game at once: score becomes the target, or 120 when the target is 0, so it always
     * meets the target and isComplete is always set; the board is emptied and onFail arrives
     * through the same save path as in checkGameOver.
     */
    fun forceGameOver() {
        archive.score = if (archive.targetScore == 0) 120 else archive.targetScore
        archive.addNumber = 0
        archive.gameInfoList.clear()
        gameOver = true
        archive.isFail = true
        if (archive.score >= archive.targetScore) {
            archive.isComplete = true
        }
        saveSnapshot(true) {
            listener?.onFail()
        }
    }

    /**
     * Sways the digits of the given cells sideways by up to 20% of a cell (0, +r, -r, +r, 0) over
     * 680 ms, then runs action. An empty list runs action at once with no animation, which onClick
     * relies on for a clean match; a cancelled animation does not run action.
     */
    private fun animateShake(list: List<GameInfo>, action: () -> Unit) {
        if (list.isEmpty()) {
            action.invoke()
            return
        }
        val range = gridMetrics.cellSize * 0.2F
        val shakeAnimator = ValueAnimator.ofFloat(0F, range, -range, range, 0F)
        shakeAnimator.duration = 680L
        shakeAnimator.addUpdateListener {
            updateOffsets(list, it)
        }
        shakeAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                action.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        shakeAnimator.start()
    }

    /**
     * Replays the fade-in for the whole board after a load and unlocks taps when it ends.
     */
    private fun animateAllIn() {
        animateAppear(gameInfos) {
            ViewCompat.postInvalidateOnAnimation(this)
            canTouch = true
        }
    }

    /**
     * Writes the animator's current value into each cell's offsetX; the final value 0 puts the
     * digits back in place.
     */
    private fun updateOffsets(list: List<GameInfo>, animValue: ValueAnimator) {
        for (info in list) {
            info.offsetX = animValue.animatedValue as Float
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Re-points gameInfos at the archive's list, deals cells, sizes the scroll area and animates
     * the board in; once the animation ends taps unlock and a forced save runs. Both callers hand
     * it an empty list, a new archive or a cleared one.
     */
    private fun setupBoard() {
        this.gameInfos = this.archive.gameInfoList
        if (tutorialMode) {
            fillPresetBoard()
        } else {
            fillRandomBoard()
        }
        updateGridLayout(gameInfos.size)
        animateAppear(gameInfos) {
            ViewCompat.postInvalidateOnAnimation(this)
            canTouch = true
            saveProgress(true)
        }
    }

    /**
     * Deals 27 cells, three rows on a 9-column board; the first digit is uniform in 1..9, and each
     * later cell takes, with probability pairChance, a digit that pairs with a placed neighbour
     * and otherwise one that pairs with none.
     */
    private fun fillRandomBoard() {
        for (index in 0..<27) {
            if (index == 0) {
                val number = (((Math.random()) * 9.0).toInt()) + 1
                val currentInfo = GameInfo()
                currentInfo.num = number
                currentInfo.index = index
                currentInfo.state = STATE_BASE
                this.gameInfos.add(currentInfo)
            } else {
                // Falls by 0.02 per level from 0.2 and floors at 0.1: level 1 gives 0.18, level 5
                // and above 0.1.
                val pairChance = kotlin.math.max(0.2F - (archive.level * 0.02F), 0.1F)
                val pairs = Math.random() <= pairChance
                val candidates = findValidNumbers(index, pairs)
                val randomPick = candidates.random(Random.Default)
                val nextInfo = GameInfo()
                nextInfo.num = randomPick
                nextInfo.index = index
                nextInfo.state = STATE_BASE
                this.gameInfos.add(nextInfo)
            }
        }
    }

    /**
     * Copies the preset digits in order, each at its own index.
     */
    private fun fillPresetBoard() {
        for (i in numbers.indices) {
            val cellInfo = GameInfo()
            cellInfo.num = numbers[i]
            cellInfo.index = i
            cellInfo.state = STATE_BASE
            this.gameInfos.add(cellInfo)
        }
    }

    /**
     * Renumbers cells so each index equals its list position again, which every row and column
     * formula relies on, then shrinks the scroll area. When no cells remain, 150 × level is
     * awarded, the level rises, and a new board follows after a delay.
     */
    private fun onBoardCleared() {
        for (i in gameInfos.indices) {
            this.gameInfos[i].index = i
        }
        updateGridLayout(gameInfos.size)
        if (this.gameInfos.size == 0) {
            val addScore = archive.level * 150
            archive.score = archive.score + addScore
            this.listener?.onScoreGained(addScore, ((getWidth()) / 2F), ((getHeight()) / 2F))
            archive.level = archive.level + 1
            if (archive.score >= archive.targetScore) {
                archive.isComplete = true
            }
            // Posted on the view with a 1200 ms delay; restartAfterClear then deals a new board
            // and forces a save.
            postDelayed({
                restartAfterClear()
            }, 1200L)
        }
    }

    private fun restartAfterClear() {
        this.restartGame()
        this.saveProgress(true)
    }

    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }

    /**
     * Throttled save with no callback; force bypasses the 3-second limit.
     */
    fun saveProgress(force: Boolean = false) {
        saveSnapshot(force) {

        }
    }

    private fun saveSnapshot(force: Boolean, onSaved: () -> Unit) {
        // Once a "main_thread" game is over, nothing more is written and the callback runs at
        // once. "tutorial" games are never written, and their callback is never run. Games with a
        // score of 0 are not written either, but their callback runs at once.
        if (this.gameOver && this.archive.name == "main_thread") {
            onSaved.invoke()
            return
        }
        if (this.archive.name == "tutorial") {
            return
        }
        if (this.archive.score == 0) {
            onSaved.invoke()
            return
        }
        // Unforced saves are dropped, not queued, while the last write started less than 3 s ago;
        // e.g. calls at 0 s and 2 s produce one write, the one at 0 s.
        if (force || System.currentTimeMillis() - this.lastSaveTime > 3000L) {
            this.lastSaveTime = System.currentTimeMillis()

            // The snapshot copies the fields and each cell, so the background write sees a stable
            // set of cells while animations go on changing the ones in play.
            val tempArchive = GameArchiveInfo()
            tempArchive.score = this.archive.score
            tempArchive.name = this.archive.name
            tempArchive.createTime = this.archive.createTime
            tempArchive.updateTime = System.currentTimeMillis()
            tempArchive.completeTime = this.archive.completeTime
            tempArchive.addNumber = this.archive.addNumber
            tempArchive.targetScore = this.archive.targetScore
            tempArchive.level = this.archive.level
            tempArchive.isComplete = this.archive.isComplete
            tempArchive.gameInfoList.addAll(this.archive.gameInfoList.map {
                GameInfo().apply { num = it.num; index = it.index; state = it.state; fillAlpha = it.fillAlpha
                    numAlpha = it.numAlpha; offsetX = it.offsetX; offsetY = it.offsetY }
            })
            tempArchive.tipArray = this.archive.tipArray
            tempArchive.isFail = this.archive.isFail
            // The write runs through BackgroundRunner; saveArchive posts onSaved back through the
            // main-looper handler.
            BackgroundRunner.execute {
                saveArchive(tempArchive, onSaved)
            }
        }
    }

    /**
     * On a failed write the stored entry is deleted and the write tried once more, with a toast
     * for each failure; onSaved is posted to the main looper in every case, even when both writes
     * fail.
     */
    private fun saveArchive(
        tempArchive: GameArchiveInfo,
        onSaved: () -> Unit
    ) {
        try {
            this.gameConfigBook.write(this.configName, tempArchive)
        } catch (error: Exception) {
            ToastUtil.show(context, "saveConfigError")
            this.gameConfigBook.delete(this.configName)
            try {
                this.gameConfigBook.write(this.configName, tempArchive)
            } catch (retryError: Exception) {
                ToastUtil.show(context, "saveConfigErrorV2")
            }
        }
        handler.post {
            onSaved.invoke()
        }
    }

    fun setOnGameViewListener(listener: GameListener) {
        this.listener = listener
    }

    /**
     * Replaces the whole set of allowed tutorial indices, which onClick and drawCells read as
     * board positions.
     */
    fun setTutorialChooseIndex(indexList: IntArray) {
        this.tutorialIndices.clear()
        for (index in indexList) {
            this.tutorialIndices.add(index)
        }
    }

    /**
     * Switch before measuring: resetRows only changes visibleRows and columns, and layout then
     * applies the tutorial's three rows and totalRows.
     */
    fun setTutorialMode(enabled: Boolean) {
        this.tutorialMode = enabled
        this.gridMetrics.resetRows()
    }

    /**
     * The clip starts half a border stroke above 0 so the top border is not cut when paddingTop is
     * 0. Fills are drawn first, then lines, then digits, so lines and digits sit on top of the
     * fills.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (firstDraw) {
            firstDraw = false
            Logger.debug("[onMeasure-onDraw]width=$width,height=$height")
        }
        boardRect.set(
            0F, -borderPaint.strokeWidth / 2F, width.toFloat(), height.toFloat()
        )
        canvas.clipRect(boardRect.left, boardRect.top, boardRect.right, boardRect.bottom)
        drawCells(canvas)
        drawGridLines(canvas)
        drawNumbers(canvas)
    }

    /**
     * Width is used as given; height fits visibleRows rows (3 in tutorial) at width / columns,
     * capped at 70% of the available height outside tutorial, and when over the cap visibleRows
     * becomes what fits minus one. Example portrait: width 1080, no padding, height 1800 give
     * cellSize 120; 12 rows need 1440 > 1260, so rows = 1260 / 120 - 1 = 9.5, visibleRows 9 and
     * height 1140.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            var viewHeight: Int

            if (ScreenUtil.isLandscape()) {
                // Landscape sizes cells from 80% of the width, and layout gets 10% of that as
                // padding on each side.
                val contentWidth = widthSize * 0.8F
                val cellSize = contentWidth / (if (!tutorialMode) 9 else 5)
                viewHeight =
                    (((if (!tutorialMode) gridMetrics.visibleRows else 3) * cellSize) + paddingBottom + paddingTop).toInt()
                var maxHeight = heightSize.toFloat()
                if (!tutorialMode) {
                    maxHeight *= 0.7F
                }

                if (!tutorialMode && viewHeight > maxHeight) {
                    val visibleRowCount = ((maxHeight - (paddingBottom + paddingTop)) / cellSize) - 1
                    gridMetrics.visibleRows = visibleRowCount.toInt()
                    viewHeight = ((visibleRowCount * cellSize) + paddingBottom + paddingTop).toInt()
                }
                gridMetrics.layout(widthSize, contentWidth * 0.1F)

            } else {
                val cellSize = widthSize * 1.0F / (if (!tutorialMode) 9 else 5)
                viewHeight =
                    (((if (!tutorialMode) gridMetrics.visibleRows else 3) * cellSize) + paddingBottom + paddingTop).toInt()
                var maxHeight = heightSize.toFloat()
                if (!tutorialMode) {
                    maxHeight *= 0.7F
                }

                if (viewHeight > maxHeight) {
                    val visibleRowCount = ((maxHeight - (paddingBottom + paddingTop)) / cellSize) - 1
                    gridMetrics.visibleRows = visibleRowCount.toInt()
                    viewHeight = ((visibleRowCount * cellSize) + paddingBottom + paddingTop).toInt()
                }
                gridMetrics.layout(widthSize, ScreenUtil.dp(16F))
            }
            setMeasuredDimension(widthSize, viewHeight)
        }
    }

    /**
     * Screen x of a column's center; it adds no horizontal scroll offset.
     */
    fun getCellCenterX(index: Int): Float {
        val column = (index % gridMetrics.columns).toFloat()
        return (gridMetrics.left + gridMetrics.cellSize * column + (gridMetrics.left + gridMetrics.cellSize * (
                column + 1))) / 2F
    }

    /**
     * Screen y of a row's center, including the vertical scroll, so it matches where drawCells
     * places the cell.
     */
    fun getCellCenterY(index: Int): Float {
        val row = (index / gridMetrics.columns).toFloat()
        return (gridMetrics.top + gridMetrics.cellSize * row + gridMetrics.offsetY + (gridMetrics.top + gridMetrics.cellSize * (
                row + 1
                )) + gridMetrics.offsetY) / 2F
    }
}
