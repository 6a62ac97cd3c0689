/*
 * Draws and runs a grid puzzle inside a single Android View. Each cell's solution comes from
 * SudokuInfo.data and the player's marks go into SudokuInfo.userData; the clue numbers for each
 * row and column are the run lengths of filled solution cells. loadSudoku stores the puzzle and
 * clears the block list, so the next onDraw builds a CanvasConfig from the view size, lays out the
 * clue strips, creates one GameBlockInfo per cell and animates the blocks in. Touches become cell
 * coordinates and go through placeValueAt or the fill helpers, which update userData, animate the
 * block and report to GameListener. After a gesture, checkAndClearLines pops at most one finished
 * row or column: its data is removed at once, its cells fade, the rest slide into the gap and the
 * check runs again, and when nothing pops the layout animates to a new CanvasConfig. The blocks
 * list, sizeRow/sizeCol and the data arrays must stay in step, since every block is found by row *
 * sizeCol + col.
 */
package cn.weltalia.app.no.war.canvas

import app.economy.HpManager

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.annotation.Size
import androidx.core.view.ViewCompat

import cn.weltalia.app.no.war.info.GameBlockInfo
import cn.weltalia.app.no.war.info.GameRectInfo
import cn.weltalia.app.no.war.info.SudokuInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.set
import com.tjbaobao.framework.utils.Tools
import com.selvinor.cas.CasGroupAnimator
import com.selvinor.cas.info.CasGroupInfo
import com.selvinor.cas.info.CasInfo

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no board until loadSudoku is called; drawing and hit tests read sudokuInfo and
 * canvasConfig, so both must exist before either runs.
 */
class GameViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onBlockFilled's right is true for a correct placement and false for a wrong one. onHpChanged
     * gets 0 when a move is refused for lack of hp.
     */
    interface GameListener {
        /**
         * Sent from initCanvas once the blocks are created and their entry animation has started.
         */
        fun onStart()
        /**
         * Posted 800 ms after a line pop leaves the board with zero rows or zero columns; finished
         * keeps it from being posted twice.
         */
        fun onComplete()
        /**
         * Sent once for each block of a line that is about to fade out, before onLineCleared.
         */
        fun onPop(blockInfo: GameBlockInfo)
        fun onLineCleared()
        /**
         * Sent only by fillCellAndReset, after a single cell is filled in fill mode.
         */
        fun onBlockPlaced()
        /**
         * Every fill helper reports right as true; only placeValueAt reports false, for a mark
         * that does not match the solution.
         */
        fun onBlockFilled(blockInfo: GameBlockInfo, right: Boolean)
        /**
         * Sent after fillNeighborhoodAtTouch has filled the cells around a tapped empty cell.
         */
        fun onAreaFilled()
        fun onHpChanged(hp: Int)
    }

    /**
     * onDraw draws nothing unless this is true; loadSudoku sets it and the finishing check in
     * checkAndClearLines clears it.
     */
    private var playing = false
    /**
     * Set once the board empties, so onComplete is posted only once per puzzle.
     */
    private var finished = false
    /**
     * data holds the solution (above 0 for a filled cell) and userData holds the player's marks;
     * both shrink along with sizeRow and sizeCol as lines pop.
     */
    private lateinit var sudokuInfo: SudokuInfo
    /**
     * Built by initCanvas and moved in place by animateLayoutChange; touch handling reads it, so
     * no touch may reach the board before the first draw after loading.
     */
    lateinit var canvasConfig: CanvasConfig
    /**
     * Row-major, one entry per cell, so (r, c) is at r * sizeCol + c; the pop code keeps it in
     * step with the shrinking data.
     */
    private val blocks = mutableListOf<GameBlockInfo>()
    /**
     * Clue lists and strip positions for each row and each column, rebuilt by layoutStateRects.
     */
    private val rowRects = mutableListOf<GameRectInfo>()
    private val colRects = mutableListOf<GameRectInfo>()
    /**
     * Marks that are currently fading in or out; each one removes itself when its fade-out ends.
     */
    private val errorMarks = mutableListOf<ErrorMark>()
    /**
     * After a toggle at most one of the two modes is on. modeActive is true while either is on,
     * and a press in that mode acts once instead of dragging.
     */
    private var eraseMode = false
    private var fillMode = false
    private var modeActive = false
    /**
     * True from the start of a line fade until checkAndClearLines runs after the slide; touches
     * are ignored meanwhile.
     */
    private var animating = false
    var listener: GameListener? = null

    /**
     * Decoded once per view; onDraw scales each bitmap into its destination rect, using the whole
     * bitmap as the source.
     */
    private val bitmapBlockBg = BitmapFactory.decodeResource(resources, R.drawable.img_play_bg)
    private val bitmapBlockOn = BitmapFactory.decodeResource(resources, R.drawable.img_square_2)
    private val bitmapBlockOff = BitmapFactory.decodeResource(resources, R.drawable.img_square_1)
    private val bitmapBlockError = BitmapFactory.decodeResource(resources, R.drawable.img_square_error)
    private val bitmapBlockActive = BitmapFactory.decodeResource(resources, R.drawable.img_play_yellow_bg)
    private val bitmapLeftRectBg = BitmapFactory.decodeResource(resources, R.drawable.ic_game_state_bg_left)
    private val bitmapTopRectBg = BitmapFactory.decodeResource(resources, R.drawable.ic_game_state_bg_top)
    private val rectTextColor = Color.WHITE
    private val blockPaint = Paint().apply { isAntiAlias = true }
    private val leftTextPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }
    private val topTextPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }
    private val linePaint = Paint().apply { isAntiAlias = true }
    /**
     * Used only through vibrate, which also checks hasVibrator and the app's vibration setting.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    /**
     * When non-empty, only the cells listed here accept a press or drag; x is the column and y the
     * row.
     */
    private var popPoints = mutableListOf<Point>()
    /**
     * -1 means no target. A set row stops columns from popping until that row pops; a set column
     * stops rows from popping and lets only that column pop.
     */
    var mustBePopRow = -1
    var mustBePopCol = -1
    /**
     * true places filled marks (1) and false places crossed marks (-1).
     */
    private var paintModel = true
    /**
     * Read from HpManager at construction and again by loadSudoku; placeValueAt spends one per
     * wrong mark and writes the new count back.
     */
    var hpNow = HpManager.getHp()
    /**
     * hitTestBlock's result for the gesture's press: 1 for empty, 0 for marked, -1 for refused.
     * Moves act only when it is 0 or more, and a mode press sets it to -1.
     */
    private var pressedCellState = 1
    /**
     * The row or column the drag is locked to; it stays -1 until the drag leaves the press cell
     * and is reset on each press.
     */
    private var lockedRow = -1
    private var lockedCol = -1
    /**
     * The last cell a mark was placed on in this drag; a value other than -1 at release means
     * something was placed.
     */
    private var dragRow = -1
    private var dragCol = -1
    /**
     * The press cell found by hitTestBlock; the drag line runs through it.
     */
    private var curRow = -1
    private var curCol = -1
    /**
     * Reused by every draw call for the source and destination rects, so a frame allocates none.
     */
    private val rectBuffer = Rect()
    private val rectFBuffer = RectF()

    fun loadSudoku(sudokuInfo: SudokuInfo) {
        hpNow = HpManager.getHp()
        finished = false
        this.sudokuInfo = sudokuInfo
        playing = true
        // Emptying blocks is what makes the next onDraw run initCanvas, so the new puzzle gets a
        // fresh layout and entry animation.
        blocks.clear()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    fun setPaintModel(paintModel: Boolean) {
        this.paintModel = paintModel
    }

    fun initCanvas() {
        // Built first because layoutStateRects and createBlocks both read its sizes. It needs
        // width and height, which is why initCanvas is reached from onDraw.
        canvasConfig = CanvasConfig()
        layoutStateRects()
        createBlocks()
        listener?.onStart()
    }

    fun createBlocks() {
        val offsetX = canvasConfig.leftAreaRight
        val offsetY = canvasConfig.topAreaBottom
        blocks.clear()
        // Creates one block per cell in row-major order. For example, with gap 4 and cellSize 40,
        // cell (2, 3) starts at leftAreaRight + 132, topAreaBottom + 88.
        for ((rowIdx, row) in sudokuInfo.data.withIndex()) {
            for ((colIdx, value) in row.withIndex()) {
                val x = offsetX + colIdx * (canvasConfig.gap + canvasConfig.cellSize)
                val y = offsetY + rowIdx * (canvasConfig.gap + canvasConfig.cellSize)
                blocks.add(GameBlockInfo().apply {
                    this.x = x
                    this.y = y
                    // Blocks start invisible and at scale 0; animateBlocksIn brings them to alpha
                    // 1 and scale 1.
                    alpha = 0f
                    alphaBg = 0f
                    scale = 0f
                    // Any solution value other than 1 makes the block show the off bitmap once it
                    // is filled.
                    isRight = value == 1
                    isFilling = false
                })
            }
        }
        animateBlocksIn()
    }

    private fun layoutStateRects() {
        // Rebuilds the clue lists from the current data first, so after a pop the strips match the
        // smaller board.
        getSudokuStateArray()
        // Each row strip is inset by borderWidth and stepped by innerCellSize + gap + 2 *
        // borderWidth, which equals cellSize + gap, so strip i lines up with row i. With cellSize
        // 40, border 2 and gap 4, row 1's strip starts at topAreaBottom + 46.
        rowRects.forEachIndexed { index, rect ->
            val startY = canvasConfig.topAreaBottom + canvasConfig.borderWidth +
                    index * (canvasConfig.innerCellSize + canvasConfig.gap + 2 * canvasConfig.borderWidth)
            rect.x = canvasConfig.leftRectX
            rect.y = startY
            rect.alpha = 1f
            rect.scale = 1f
            rect.alpha = 0.6f
        }
        // Column strips use the same stepping along x, aligned with each column.
        colRects.forEachIndexed { index, rect ->
            val startX = canvasConfig.leftAreaRight + canvasConfig.borderWidth +
                    index * (canvasConfig.innerTopSize + canvasConfig.gap + 2 * canvasConfig.borderWidth)
            rect.x = startX
            rect.y = canvasConfig.topRectY
            rect.alpha = 0.6f
            rect.scale = 1f
        }
    }

    /**
     * Clues are run lengths of cells with data > 0, read left to right for rows and top to bottom
     * for columns. A run is stored when a zero ends it or when it reaches the last cell, so the
     * row 1,1,0,1 gives [2, 1] and a row with no filled cell gives an empty list.
     */
    private fun getSudokuStateArray() {
        rowRects.clear()
        colRects.clear()
        for (row in 0 until sudokuInfo.sizeRow) {
            val info = GameRectInfo()
            var count = 0
            for (col in 0 until sudokuInfo.sizeCol) {
                if (sudokuInfo.data[row][col] > 0) {
                    count++
                    if (col == sudokuInfo.sizeCol - 1) {
                        val state = info.State().apply { num = count }
                        info.stateArray.add(state)
                    }
                } else {
                    if (count > 0) {
                        val state = info.State().apply { num = count }
                        info.stateArray.add(state)
                    }
                    count = 0
                }
            }
            rowRects.add(info)
        }
        // Same scan, run down each column.
        for (col in 0 until sudokuInfo.sizeCol) {
            val info = GameRectInfo()
            var count = 0
            for (row in 0 until sudokuInfo.sizeRow) {
                if (sudokuInfo.data[row][col] > 0) {
                    count++
                    if (row == sudokuInfo.sizeRow - 1) {
                        val state = info.State().apply { num = count }
                        info.stateArray.add(state)
                    }
                } else {
                    if (count > 0) {
                        val state = info.State().apply { num = count }
                        info.stateArray.add(state)
                    }
                    count = 0
                }
            }
            colRects.add(info)
        }
    }

    /**
     * Fades and scales the blocks in band by band from the top-left corner outward. Start and end
     * positions are equal, so the blocks do not move; only alpha and scale change.
     */
    fun animateBlocksIn() {
        val offsetX = canvasConfig.leftAreaRight
        val offsetY = canvasConfig.topAreaBottom
        val rows = sudokuInfo.sizeRow
        val cols = sudokuInfo.sizeCol
        val maxLen = sudokuInfo.maxSize()
        val groups = mutableListOf<CasGroupInfo>()
        // Each group covers one "L" shaped band: row `step` up to the diagonal, then column `step` above it
        for (step in 0 until maxLen) {
            val group = CasGroupInfo()
            for (pos in 0..step) {
                for (dir in 0..1) {
                    // dir 1 at pos == step would repeat the diagonal cell, so it is skipped. Step
                    // 2 gives cells (2,0), (0,2), (2,1), (1,2), (2,2) in that order.
                    if (dir == 0 || pos != step) {
                        val r: Int
                        val c: Int
                        if (dir == 0) {
                            r = step
                            c = pos
                        } else {
                            r = pos
                            c = step
                        }
                        val startX = offsetX + c * (canvasConfig.gap + canvasConfig.cellSize)
                        val startY = offsetY + r * (canvasConfig.gap + canvasConfig.cellSize)
                        val endX = offsetX + c * (canvasConfig.gap + canvasConfig.cellSize)
                        val endY = offsetY + r * (canvasConfig.gap + canvasConfig.cellSize)
                        val anim = CasInfo().apply {
                            // Cells off a non-square board get id -1, which the range check in
                            // onUpdateItem skips.
                            id = if (r < rows && c < cols) r * cols + c else -1
                            xFrom = startX
                            yFrom = startY
                            xTo = endX
                            yTo = endY
                        }
                        group.infoList.add(anim)
                    }
                }
            }
            groups.add(group)
        }
        // onUpdateItem copies each CasInfo's fraction onto the block its id names, and
        // onUpdateAnim requests a redraw.
        CasGroupAnimator(groups, 0.25f).apply {
            listener = object : CasGroupAnimator.Listener {
                override fun onUpdateAnim(anim: ValueAnimator) {
                    ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                }

                override fun onUpdateItem(cas: CasInfo) {
                    // The range check also drops ids past the end of blocks, so an update that
                    // arrives after blocks has shrunk changes nothing.
                    if (cas.id >= 0 && cas.id < blocks.size) {
                        val block = blocks[cas.id]
                        block.x = cas.xFrom + (cas.xTo - cas.xFrom) * cas.fraction
                        block.y = cas.yFrom + (cas.yTo - cas.yFrom) * cas.fraction
                        block.alpha = cas.fraction
                        block.alphaBg = cas.fraction
                        if (cas.fraction < 0.5f) {
                            block.scale = 1f - cas.fraction / 0.5f * 1f
                        } else {
                            block.scale = (cas.fraction - 0.5f) / 0.5f * 1f
                        }
                        // Sets the scale the block is drawn with. It grows from 0 to 1.2 by
                        // fraction 0.83 and then shrinks back: 0.415 gives 0.6, 0.83 gives 1.2 and
                        // 1.0 gives 1.0.
                        if (cas.fraction < 0.83f) {
                            block.scale = cas.fraction / 0.83f * 1.2f
                        } else {
                            block.scale = (0.17f - (cas.fraction - 0.83f)) / 0.17f * 0.2f + 1f
                        }
                    }
                }
            }
            duration = 800L
            start()
        }
    }

    /**
     * Pops column col in two phases. The data shrinks at once, then the old blocks fade over 280
     * ms (80 ms when there is only one row); at the end the clue strips are rebuilt and
     * collapseColumn closes the gap. cols keeps the old width, since removeColumnData lowers
     * sizeCol before the first frame.
     */
    fun fadeOutColumn(col: Int) {
        val cols = sudokuInfo.sizeCol
        // A copy of the list taken before the pop, indexed with the old width.
        val oldBlocks = ArrayList(blocks)
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = if (sudokuInfo.sizeRow == 1) 80L else 280L
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                synchronized(blocks) {
                    for (r in 0 until sudokuInfo.sizeRow) {
                        val idx = r * cols + col
                        oldBlocks[idx].alpha = anim.animatedValue as Float
                        oldBlocks[idx].alphaBg = oldBlocks[idx].alpha
                    }
                    ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                }
            }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    synchronized(blocks) {
                        layoutStateRects()
                        collapseColumn(col, cols)
                        ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                    }
                }
            })
            // Runs before start, so by the end listener sudokuInfo already has one column fewer,
            // and the completion check in checkAndClearLines sees the smaller size in the same
            // call.
            removeColumnData(col)
            start()
            // Blocks touches until checkAndClearLines runs again after the slide and clears this
            // flag.
            animating = true
        }
    }

    /**
     * Row counterpart of fadeOutColumn. Here removeRowData leaves sizeCol unchanged, so row *
     * sizeCol still indexes the old blocks, and rows keeps the old row count for collapseRow.
     */
    fun fadeOutRow(row: Int) {
        val rows = sudokuInfo.sizeRow
        val oldBlocks = ArrayList(blocks)
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = if (sudokuInfo.sizeCol == 1) 80L else 280L
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                synchronized(blocks) {
                    for (c in 0 until sudokuInfo.sizeCol) {
                        val idx = row * sudokuInfo.sizeCol + c
                        oldBlocks[idx].alpha = anim.animatedValue as Float
                        oldBlocks[idx].alphaBg = oldBlocks[idx].alpha
                    }
                    ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                }
            }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    synchronized(blocks) {
                        layoutStateRects()
                        collapseRow(row, rows)
                        ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                    }
                }
            })
            // Shrinks sizeRow before the fade runs, as in fadeOutColumn.
            removeRowData(row)
            start()
            animating = true
        }
    }

    /**
     * Rebuilds blocks without column removeCol and slides every block to its right one cell left,
     * over 240 ms (80 ms for a single row). Blocks left of the gap keep their place and get no
     * animation. When the slide ends the next pop is tried, and the layout animates to the smaller
     * board only if none starts.
     */
    private fun collapseColumn(removeCol: Int, colCount: Int) {
        val offsetX = canvasConfig.leftAreaRight
        val offsetY = canvasConfig.topAreaBottom
        val newBlocks = mutableListOf<GameBlockInfo>()
        val rowCount = sudokuInfo.sizeRow
        val groups = ArrayList<CasGroupInfo>()
        for (r in 0 until rowCount) {
            val group = CasGroupInfo()
            for (c in 0 until colCount) {
                if (c != removeCol) {
                    val targetCol = if (c < removeCol) c else c - 1
                    val startX = offsetX + targetCol * (canvasConfig.gap + canvasConfig.cellSize)
                    val block = blocks[r * colCount + c]
                    newBlocks.add(block)
                    if (c > removeCol) {
                        val anim = CasInfo().apply {
                            // The id is the block's index in the new list: with colCount 4 and
                            // removeCol 1, block (2, 3) becomes index 2 * 3 + 2 = 8.
                            id = r * (colCount - 1) + (c - 1)
                            xFrom = block.x
                            yFrom = block.y
                            xTo = startX
                            yTo = block.y
                        }
                        group.infoList.add(anim)
                    }
                }
            }
            groups.add(group)
        }
        // blocks is replaced before the slide starts, which is why onUpdateItem indexes the new
        // list.
        blocks.clear()
        blocks.addAll(newBlocks)
        ViewCompat.postInvalidateOnAnimation(this)
        // One group is added per row even when it has no moves, so this is empty only for a board
        // with no rows.
        if (groups.isNotEmpty()) {
            CasGroupAnimator(groups, 0.25f).apply {
                listener = object : CasGroupAnimator.Listener {
                    override fun onAnimEnd() {
                        super.onAnimEnd()
                        // A second completed line pops before any layout change; the chain ends
                        // when a check finds nothing.
                        if (!checkAndClearLines()) {
                            animateLayoutChange()
                        }
                    }

                    override fun onUpdateAnim(anim: ValueAnimator) {
                        ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                    }

                    override fun onUpdateItem(cas: CasInfo) {
                        if (cas.id >= 0 && cas.id < blocks.size) {
                            val block = blocks[cas.id]
                            block.x = cas.xFrom + (cas.xTo - cas.xFrom) * cas.fraction
                            block.y = cas.yFrom + (cas.yTo - cas.yFrom) * cas.fraction
                        }
                    }
                }
                duration = if (rowCount == 1) 80L else 240L
                start()
            }
        } else {
            // With no rows left there is nothing to slide, so only the line and completion check
            // runs.
            checkAndClearLines()
        }
    }

    /**
     * Row counterpart of collapseColumn: blocks below removeRow slide up one cell. Groups are kept
     * only for rows below the gap, so removing the last row leaves none and the check runs at
     * once.
     */
    private fun collapseRow(removeRow: Int, rowCount: Int) {
        val offsetX = canvasConfig.leftAreaRight
        val offsetY = canvasConfig.topAreaBottom
        val newBlocks = mutableListOf<GameBlockInfo>()
        val colCount = sudokuInfo.sizeCol
        val groups = ArrayList<CasGroupInfo>()
        for (r in 0 until rowCount) {
            val group = CasGroupInfo()
            for (c in 0 until colCount) {
                if (r != removeRow) {
                    val targetRow = if (r < removeRow) r else r - 1
                    val startY = offsetY + targetRow * (canvasConfig.gap + canvasConfig.cellSize)
                    val block = blocks[r * colCount + c]
                    newBlocks.add(block)
                    if (r > removeRow) {
                        val anim = CasInfo().apply {
                            // Equals (r - 1) * colCount + c, the block's index after the row is
                            // gone; with colCount 3, block (2, 1) becomes index 4.
                            id = r * colCount + c - colCount
                            xFrom = block.x
                            yFrom = block.y
                            xTo = block.x
                            yTo = startY
                        }
                        group.infoList.add(anim)
                    }
                }
            }
            if (r > removeRow) {
                groups.add(group)
            }
        }
        blocks.clear()
        blocks.addAll(newBlocks)
        if (groups.size > 0) {
            CasGroupAnimator(groups, 0.25f).apply {
                listener = object : CasGroupAnimator.Listener {
                    override fun onAnimEnd() {
                        super.onAnimEnd()
                        if (!checkAndClearLines()) {
                            animateLayoutChange()
                        }
                    }

                    override fun onUpdateAnim(anim: ValueAnimator) {
                        ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                    }

                    override fun onUpdateItem(cas: CasInfo) {
                        if (cas.id >= 0 && cas.id < blocks.size) {
                            val block = blocks[cas.id]
                            block.x = cas.xFrom + (cas.xTo - cas.xFrom) * cas.fraction
                            block.y = cas.yFrom + (cas.yTo - cas.yFrom) * cas.fraction
                        }
                    }
                }
                duration = if (colCount == 1) 80L else 240L
                start()
            }
        } else if (!checkAndClearLines()) {
            animateLayoutChange()
        }
    }

    /**
     * Replaces data and userData with copies one column narrower, moves the columns right of col
     * one place left, then lowers sizeCol. With sizeCol 1 the new rows have length 0. The blocks
     * list is not touched here; collapseColumn rebuilds it after the fade.
     */
    fun removeColumnData(col: Int) {
        synchronized(sudokuInfo.userData) {
            val newUserData = Array(sudokuInfo.sizeRow) { IntArray(sudokuInfo.sizeCol - 1) }
            val newData = Array(sudokuInfo.sizeRow) { IntArray(sudokuInfo.sizeCol - 1) }
            for (r in 0 until sudokuInfo.sizeRow) {
                for (c in 0 until sudokuInfo.sizeCol) {
                    val value = sudokuInfo.data[r][c]
                    val userValue = sudokuInfo.userData[r][c]
                    if (c < col) {
                        newData[r][c] = value
                        newUserData[r][c] = userValue
                    }
                    if (c > col) {
                        newData[r][c - 1] = value
                        newUserData[r][c - 1] = userValue
                    }
                }
            }
            sudokuInfo.data = newData
            sudokuInfo.userData = newUserData
            sudokuInfo.sizeCol -= 1
        }
    }

    /**
     * Row counterpart: rows below row move up one place and sizeRow drops by one.
     */
    fun removeRowData(row: Int) {
        synchronized(sudokuInfo.userData) {
            val newUserData = Array(sudokuInfo.sizeRow - 1) { IntArray(sudokuInfo.sizeCol) }
            val newData = Array(sudokuInfo.sizeRow - 1) { IntArray(sudokuInfo.sizeCol) }
            for (r in 0 until sudokuInfo.sizeRow) {
                for (c in 0 until sudokuInfo.sizeCol) {
                    val value = sudokuInfo.data[r][c]
                    val userValue = sudokuInfo.userData[r][c]
                    if (r < row) {
                        newData[r][c] = value
                        newUserData[r][c] = userValue
                    }
                    if (r > row) {
                        newData[r - 1][c] = value
                        newUserData[r - 1][c] = userValue
                    }
                }
            }
            sudokuInfo.data = newData
            sudokuInfo.userData = newUserData
            sudokuInfo.sizeRow -= 1
        }
    }

    /**
     * Turns a touch into a cell by flooring its offset from the board corner divided by the cell
     * pitch. With cellSize 40 and gap 4, a touch 100 px right of leftAreaRight gives 100 / 44 =
     * 2.27, so column 2. Returns -1 when popPoints excludes the cell, when it is off the board or
     * when its mark is -2 or 2; returns 0 for any other nonzero mark and 1 for an empty cell.
     * curRow and curCol are set only for cells on the board.
     */
    fun hitTestBlock(x: Float, y: Float): Int {
        val relY = (y - canvasConfig.topAreaBottom) / (canvasConfig.cellSize + canvasConfig.gap)
        val relX = (x - canvasConfig.leftAreaRight) / (canvasConfig.cellSize + canvasConfig.gap)
        val row = floor(relY.toDouble()).toInt()
        val col = floor(relX.toDouble()).toInt()
        // An empty popPoints list allows every cell; otherwise the cell must be listed, with
        // Point.x as the column and Point.y as the row.
        var allowed = popPoints.isEmpty()
        popPoints.forEach { point ->
            if (point.x == col && point.y == row) {
                allowed = true
                // return@forEach ends only the current lambda call, so the loop goes on; allowed
                // stays true once it is set.
                return@forEach
            }
        }
        if (!allowed) return -1
        if (row < 0 || row >= sudokuInfo.sizeRow || col < 0 || col >= sudokuInfo.sizeCol) return -1
        curRow = row
        curCol = col
        return when (sudokuInfo.userData[row][col]) {
            -2, 2 -> -1
            else -> if (sudokuInfo.userData[row][col] != 0) 0 else 1
        }
    }

    /**
     * Runs on an erase-mode press. When the tapped cell has no mark, it fills a three-by-three
     * area around it with solution values through fillCell, turns the mode off and reports
     * onAreaFilled. A tap on a marked cell or off the board does nothing and leaves the mode on.
     */
    fun fillNeighborhoodAtTouch(x: Float, y: Float) {
        val relY = (y - canvasConfig.topAreaBottom) / (canvasConfig.cellSize + canvasConfig.gap)
        val relX = (x - canvasConfig.leftAreaRight) / (canvasConfig.cellSize + canvasConfig.gap)
        val row = floor(relY.toDouble()).toInt()
        val col = floor(relX.toDouble()).toInt()
        if (row < 0 || row >= sudokuInfo.sizeRow || col < 0 || col >= sudokuInfo.sizeCol) return
        if (sudokuInfo.userData[row][col] != 0) return
        // A 3x3 area around the cell, shifted inward at the board edges
        val topPad = if (row < 1) 0 else 1
        val bottomPad = if (row >= sudokuInfo.sizeRow - 1) 0 else 1
        val rightPad = if (col >= sudokuInfo.sizeCol - 1) 0 else 1
        val leftPad = if (col < 1) 0 else 1
        // A pad missing on one side moves to the other, so three columns are kept: at col 0,
        // leftPad 0 and rightPad 1 give 0..2, and at the last column the range is col - 2..col. On
        // a one-column board both pads are 0, giving col - 1..col + 1, and fillCell drops the
        // cells outside the board.
        val startCol = col - leftPad - (rightPad xor 1)
        val endCol = col + rightPad + (leftPad xor 1)
        val startRow = row - topPad - (bottomPad xor 1)
        val endRow = row + bottomPad + (topPad xor 1)
        for (r in startRow..endRow) {
            for (c in startCol..endCol) {
                fillCell(r, c)
            }
        }
        eraseMode = false
        modeActive = false
        listener?.onAreaFilled()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * For an empty cell, copies the solution value from data into userData, shows the block as
     * filled and reports it as right. Cells that are off the board, marked -2 or 2, or already
     * marked with any other value are left alone.
     */
    fun fillCell(row: Int, col: Int) {
        if (row < 0 || row >= sudokuInfo.sizeRow || col < 0 || col >= sudokuInfo.sizeCol) return
        val block = blocks[row * sudokuInfo.sizeCol + col]
        val value = sudokuInfo.data[row][col]
        when (sudokuInfo.userData[row][col]) {
            -2, 2 -> return
            0 -> {
                sudokuInfo.userData[row][col] = value
                block.isRight = value == 1
                block.isFilling = true
                fadeInBlock(block)
                listener?.onBlockFilled(block, true)
                vibrateTick()
            }
        }
    }

    /**
     * Same fill as fillCell, but a successful fill also ends fill mode and sends onBlockPlaced; a
     * tap on a marked cell leaves the mode on.
     */
    fun fillCellAndReset(row: Int, col: Int) {
        if (row < 0 || row >= sudokuInfo.sizeRow || col < 0 || col >= sudokuInfo.sizeCol) return
        val block = blocks[row * sudokuInfo.sizeCol + col]
        val value = sudokuInfo.data[row][col]
        when (sudokuInfo.userData[row][col]) {
            -2, 2 -> return
            0 -> {
                sudokuInfo.userData[row][col] = value
                block.isRight = value == 1
                block.isFilling = true
                fadeInBlock(block)
                fillMode = false
                modeActive = false
                listener?.onBlockFilled(block, true)
                listener?.onBlockPlaced()
                vibrateTick()
            }
        }
    }

    /**
     * Unlike hitTestBlock this has no popPoints check; the bounds check is done by
     * fillCellAndReset.
     */
    fun fillCellAtTouch(x: Float, y: Float) {
        val relY = (y - canvasConfig.topAreaBottom) / (canvasConfig.cellSize + canvasConfig.gap)
        val relX = (x - canvasConfig.leftAreaRight) / (canvasConfig.cellSize + canvasConfig.gap)
        val row = floor(relY.toDouble()).toInt()
        val col = floor(relX.toDouble()).toInt()
        fillCellAndReset(row, col)
    }

    /**
     * Builds the target config from the current, smaller sudokuInfo. Then, for 280 ms, each frame
     * moves canvasConfig toward it and re-places the clue strips and blocks. Each frame starts
     * from values already moved by earlier frames, and the final frame, at fraction 1, sets every
     * interpolated field to the target.
     */
    private fun animateLayoutChange() {
        val to = CanvasConfig()
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 280L
        anim.addUpdateListener {
            canvasConfig.interpolateTo(to, it.animatedFraction)
            layoutStateRects()
            relayoutBlocks(sudokuInfo.sizeRow, sudokuInfo.sizeCol)
            ViewCompat.postInvalidateOnAnimation(this)
        }
        anim.start()
    }

    /**
     * Snaps every block to its grid slot under the current config; blocks must hold exactly
     * rowCount * colCount entries in row-major order.
     */
    private fun relayoutBlocks(rowCount: Int, colCount: Int) {
        val offsetX = canvasConfig.leftAreaRight
        val offsetY = canvasConfig.topAreaBottom
        for (r in 0 until rowCount) {
            for (c in 0 until colCount) {
                val x = offsetX + c * (canvasConfig.gap + canvasConfig.cellSize)
                val y = offsetY + r * (canvasConfig.gap + canvasConfig.cellSize)
                val block = blocks[r * colCount + c]
                block.x = x
                block.y = y
            }
        }
    }

    /**
     * Animates the fill overlay's alpha from 0 to 1 over 180 ms using animatedFraction; alphaBg is
     * left as it is.
     */
    fun fadeInBlock(block: GameBlockInfo) {
        block.alpha = 0f
        ValueAnimator.ofInt(0, 255).apply {
            duration = 180L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                block.alpha = it.animatedFraction
                ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
            }
            start()
        }
    }

    /**
     * Flips erase mode and returns whether a mode is now active; turning it on turns fill mode
     * off. While a mode is active every block draws the highlighted background.
     */
    fun toggleEraseMode(): Boolean {
        eraseMode = !eraseMode
        if (eraseMode) fillMode = false
        modeActive = eraseMode
        ViewCompat.postInvalidateOnAnimation(this)
        return modeActive
    }

    /**
     * Fill-mode counterpart of toggleEraseMode.
     */
    fun toggleFillMode(): Boolean {
        fillMode = !fillMode
        modeActive = fillMode
        if (fillMode) eraseMode = false
        ViewCompat.postInvalidateOnAnimation(this)
        return modeActive
    }

    /**
     * Places a mark under a press or drag while keeping the gesture on one straight line. A cell
     * counts only if it shares the press row or column and, once the drag has left the press cell,
     * the axis it first moved along. For example, press (2,2) and move to (3,2): lockedCol becomes
     * 2, so (2,3) is refused afterwards. dragRow and dragCol stop a drag that stays inside one
     * cell from placing again.
     */
    fun trySelectCell(x: Float, y: Float, targetValue: Int) {
        val relY = (y - canvasConfig.topAreaBottom) / (canvasConfig.cellSize + canvasConfig.gap)
        val relX = (x - canvasConfig.leftAreaRight) / (canvasConfig.cellSize + canvasConfig.gap)
        val row = floor(relY.toDouble()).toInt()
        val col = floor(relX.toDouble()).toInt()
        var allowed = popPoints.isEmpty()
        popPoints.forEach { point ->
            if (point.x == col && point.y == row) {
                allowed = true
                return@forEach
            }
        }
        if (!allowed) return
        if ((col == curCol || row == curRow) && (lockedCol == -1 && lockedRow == -1 || lockedRow == row || lockedCol == col)) {
            if (col != curCol || row != curRow) {
                if (col == curCol) {
                    lockedCol = curCol
                } else if (row == curRow) {
                    lockedRow = curRow
                }
            }
            if (dragRow == row && dragCol == col) return
            dragRow = row
            dragCol = col
            placeValueAt(row, col, targetValue)
        }
    }

    /**
     * Marks an empty cell as filled (paintModel true, value 1) or crossed (paintModel false, value
     * -1), and stores a mark that matches the solution as is. A wrong mark still stores the
     * correct value: -1 for an empty solution cell, 1 for a filled one. It also shows an error
     * mark, gives a longer vibration and costs one hp outside tutorial levels. Painting a cell
     * whose data is 0 stores -1 and drops hp from 3 to 2.
     */
    fun placeValueAt(row: Int, col: Int, targetValue: Int) {
        // With no hp left, nothing is placed and the listener is told 0.
        if (hpNow <= 0) {
            listener?.onHpChanged(0)
            return
        }
        if (row < 0 || row >= sudokuInfo.sizeRow || col < 0 || col >= sudokuInfo.sizeCol) return
        val block = blocks[row * sudokuInfo.sizeCol + col]
        val value = sudokuInfo.data[row][col]
        when (sudokuInfo.userData[row][col]) {
            -2, 2 -> return
            0 -> {
                val paintValue = if (paintModel) 1 else -1
                val shouldFill = if (value == 1) paintValue == 1 else paintValue == -1
                if (shouldFill) {
                    sudokuInfo.userData[row][col] = paintValue
                    block.isRight = paintValue == 1
                    block.isFilling = true
                    fadeInBlock(block)
                    listener?.onBlockFilled(block, true)
                    vibrateTick()
                    ViewCompat.postInvalidateOnAnimation(this)
                    return
                }
                sudokuInfo.userData[row][col] = if (value == 0) -1 else 1
                block.isRight = value == 1
                block.isFilling = true
                fadeInBlock(block)
                val mark = ErrorMark().apply {
                    x = block.x
                    y = block.y
                    isVisible = true
                    error = true
                }
                addErrorMark(mark)
                listener?.onBlockFilled(block, false)
                vibrateLong()
                if (!LevelManager.isTutorialLevel()) {
                    hpNow--
                    HpManager.setHp(hpNow)
                    listener?.onHpChanged(hpNow)
                }
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }
    }

    /**
     * Starts at most one pop per call and returns whether it did; further pops follow from the end
     * of each slide. A line is done when every cell with solution data has userData 1 and every
     * empty solution cell has userData 0 or -1. Rows are tried first unless mustBePopCol is set;
     * columns are tried only when no row popped and mustBePopRow is clear.
     */
    private fun checkAndClearLines(): Boolean {
        var cleared = false
        // Cleared here because every fade chain ends with this call, which lets touches through
        // again.
        animating = false
        if (mustBePopCol == -1) {
            for (r in 0 until sudokuInfo.sizeRow) {
                var complete = true
                // On a one-column board the cell loop is skipped, so the first row counts as
                // complete whatever its marks; columns behave the same when only one row is left.
                if (sudokuInfo.sizeCol > 1) {
                    for (c in 0 until sudokuInfo.sizeCol) {
                        val must = if (sudokuInfo.data[r][c] == 0) -1 else 1
                        val filled = sudokuInfo.userData[r][c]
                        if (filled == 0 && must != -1 || filled != 0 && must != filled) {
                            complete = false
                        }
                    }
                }
                if (complete && (mustBePopRow == -1 || mustBePopRow == r)) {
                    // The row target is consumed once that row pops.
                    mustBePopRow = -1
                    for (c in 0 until sudokuInfo.sizeCol) {
                        val block = blocks[sudokuInfo.sizeCol * r + c]
                        listener?.onPop(block)
                    }
                    listener?.onLineCleared()
                    vibrateShort()
                    fadeOutRow(r)
                    cleared = true
                    break
                }
            }
        }
        if (!cleared && mustBePopRow == -1) {
            for (c in 0 until sudokuInfo.sizeCol) {
                var complete = true
                if (sudokuInfo.sizeRow > 1) {
                    for (r in 0 until sudokuInfo.sizeRow) {
                        val must = if (sudokuInfo.data[r][c] == 0) -1 else 1
                        val filled = sudokuInfo.userData[r][c]
                        if (filled == 0 && must != -1 || filled != 0 && must != filled) {
                            complete = false
                        }
                    }
                }
                // A set column target makes only that column eligible, and the target is reset
                // once that column pops.
                if (complete && (mustBePopCol == -1 || mustBePopCol == c)) {
                    mustBePopCol = -1
                    for (r in 0 until sudokuInfo.sizeRow) {
                        val block = blocks[sudokuInfo.sizeCol * r + c]
                        listener?.onPop(block)
                    }
                    listener?.onLineCleared()
                    vibrateShort()
                    fadeOutColumn(c)
                    cleared = true
                    break
                }
            }
        }
        // A 2x2 board whose clues are all single cells (or empty) is popped as a whole row
        if (!cleared && rowRects.size == 2 && colRects.size == 2) {
            var allSingle = true
            // Row i is paired with column i. A pair where either clue list is empty is skipped and
            // does not block the pop, which removes row 0.
            for ((idx, _) in rowRects.withIndex()) {
                val rowInfo = rowRects[idx]
                val colInfo = colRects[idx]
                if (rowInfo.stateArray.size <= 0 || colInfo.stateArray.size <= 0) continue
                val rowState = rowInfo.stateArray[0].num
                val colState = colInfo.stateArray[0].num
                if (rowState == 1 && colState == 1) continue
                allSingle = false
                break
            }
            if (allSingle) {
                for (i in 0 until sudokuInfo.sizeCol) {
                    val block = blocks[i]
                    listener?.onPop(block)
                }
                listener?.onLineCleared()
                fadeOutRow(0)
                vibrateShort()
                cleared = true
            }
        }
        // fadeOutRow and fadeOutColumn shrink the data before this point, so the pop that removes
        // the last row or column finishes the game in the same call; the 800 ms delay is longer
        // than the 280 ms fade.
        if (!finished && (sudokuInfo.sizeRow == 0 || sudokuInfo.sizeCol == 0)) {
            finished = true
            playing = false
            handler.postDelayed({ listener?.onComplete() }, 800L)
        }
        return cleared
    }

    /**
     * Shows the error bitmap over a cell. It fades the mark in to 255 over 380 ms, then
     * fadeOutErrorMark takes it back to 0 and drops it from errorMarks.
     */
    fun addErrorMark(mark: ErrorMark) {
        errorMarks.add(mark)
        mark.isVisible = true
        mark.alpha = 0
        ValueAnimator.ofInt(0, 255).apply {
            duration = 380L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mark.alpha = it.animatedValue as Int
                ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
            }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    fadeOutErrorMark(mark)
                }
            })
            start()
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Starts from whatever alpha the mark has, so it also works on a mark that is caught mid
     * fade-in.
     */
    fun fadeOutErrorMark(mark: ErrorMark) {
        ValueAnimator.ofInt(mark.alpha, 0).apply {
            duration = 280L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mark.alpha = it.animatedValue as Int
                ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
            }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    synchronized(errorMarks) {
                        mark.isVisible = false
                        mark.alpha = 0
                        errorMarks.remove(mark)
                        ViewCompat.postInvalidateOnAnimation(this@GameViewNew)
                    }
                }
            })
            start()
        }
    }

    /**
     * Does nothing when the vibration setting is off or the device has no vibrator. From Android O
     * a one-shot effect is used, where amplitude -1 is the default amplitude. Older devices get a
     * pattern of no delay then duration ms, and repeat -1 means it plays once.
     */
    fun vibrate(duration: Long, amplitude: Int) {
        if (AppConfigUtil.SETTING_SHOCK_SWITCH.value() && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude))
            } else {
                vibrator.vibrate(longArrayOf(0L, duration), -1)
            }
        }
    }

    /**
     * Tick, short and long pulses of 10, 50 and 380 ms, used for a correct fill, a line pop and a
     * wrong mark.
     */
    fun vibrateTick() {
        vibrate(10L, -1)
    }

    fun vibrateShort() {
        vibrate(50L, -1)
    }

    fun vibrateLong() {
        vibrate(380L, -1)
    }

    /**
     * Emptying the list lets every cell accept touches again.
     */
    fun clearPopPoints() {
        popPoints.clear()
    }

    /**
     * x is the column and y is the row, matching the checks in hitTestBlock and trySelectCell.
     */
    fun addPopPoint(x: Int, y: Int) {
        popPoints.add(Point(x, y))
    }

    /**
     * Always returns true so the view keeps getting the whole gesture. While a pop is animating
     * every event is ignored and the drag cell is reset, so the coming ACTION_UP does not run
     * another line check.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (animating) {
            dragRow = -1
            dragCol = -1
            return true
        }
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture starts with no axis locked.
                lockedRow = -1
                lockedCol = -1
                if (modeActive) {
                    // The press places nothing by drag, so moves of this gesture do nothing.
                    pressedCellState = -1
                    if (fillMode) {
                        fillCellAtTouch(x, y)
                    } else if (eraseMode) {
                        fillNeighborhoodAtTouch(x, y)
                    }
                    // A mode press places its cells at once, so lines are checked here and not on
                    // release.
                    checkAndClearLines()
                } else {
                    // The press cell's state gates the whole gesture: -1 (blocked, off the board
                    // or a locked mark) makes later moves do nothing.
                    pressedCellState = hitTestBlock(x, y)
                    if (pressedCellState >= 0) {
                        trySelectCell(x, y, pressedCellState)
                    }
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedCellState >= 0) {
                    trySelectCell(x, y, pressedCellState)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a gesture that placed something in trySelectCell leaves dragRow set, so a
                // plain tap on a blocked cell skips the check.
                if (dragRow != -1 && dragCol != -1) {
                    dragRow = -1
                    dragCol = -1
                    checkAndClearLines()
                }
                return true
            }
        }
        return true
    }

    /**
     * Draws nothing until a puzzle is playing. When the game finishes, playing is cleared, which
     * also keeps the empty board from being rebuilt here. Blocks are drawn first, then error
     * marks, then the clue strips on top.
     */
    public override fun onDraw(canvas: Canvas) {
        if (!playing) return
        if (blocks.isEmpty()) {
            // On the first draw after loadSudoku the view has its size, so the layout can be
            // built.
            initCanvas()
        }
        blocks.forEach { block ->
            val size = canvasConfig.cellSize * block.scale
            // Scale is applied around the block's corner. At scale 1 the rect is exactly cellSize
            // square at (x, y); at 1.2 with cellSize 40 the size is 48, the offset 4.8, and the
            // rect runs from x - 4.8 to x + 38.4.
            val offset = (block.scale - 1f) * 0.5f * size
            rectBuffer.set(bitmapBlockBg)
            rectFBuffer.set(block.x - offset, block.y - offset, block.x + size - 2 * offset, block.y + size - 2 * offset)
            blockPaint.alpha = block.alphaBgInt()
            // In erase or fill mode every cell uses the highlighted background as a cue.
            if (modeActive) {
                canvas.drawBitmap(bitmapBlockActive, rectBuffer, rectFBuffer, blockPaint)
            } else {
                canvas.drawBitmap(bitmapBlockBg, rectBuffer, rectFBuffer, blockPaint)
            }
            // The fill overlay appears only once a cell has been marked or filled, using its own
            // alpha separate from the background's.
            if (block.isFilling) {
                blockPaint.alpha = block.alphaInt()
                if (block.isRight) {
                    rectBuffer.set(bitmapBlockOn)
                    canvas.drawBitmap(bitmapBlockOn, rectBuffer, rectFBuffer, blockPaint)
                } else {
                    rectBuffer.set(bitmapBlockOff)
                    canvas.drawBitmap(bitmapBlockOff, rectBuffer, rectFBuffer, blockPaint)
                }
            }
        }
        drawErrorMarks(canvas)
        drawLeftStateRects(canvas)
        drawTopStateRects(canvas)
    }

    /**
     * Each mark is drawn as a cellSize square at the block corner where it was made, with no
     * scaling; only marks with error set are drawn.
     */
    fun drawErrorMarks(canvas: Canvas) {
        errorMarks.forEach { mark ->
            val size = canvasConfig.cellSize
            rectFBuffer.set(mark.x, mark.y, mark.x + size, mark.y + size)
            if (mark.error) {
                rectBuffer.set(bitmapBlockError)
                blockPaint.alpha = mark.alpha
                canvas.drawBitmap(bitmapBlockError, rectBuffer, rectFBuffer, blockPaint)
            }
        }
    }

    /**
     * Draws each row's clue strip and its numbers from right to left, so the last run sits nearest
     * the board. Each slot is an equal share of the strip width minus padding, widened when needed
     * to fit the text: the width of the larger number times 1.5, or 1.2 for two digits. With
     * leftRectWidth 100 and three clues, padding is 5 and each slot is 30, so the first number is
     * centred at leftRectX + 80.
     */
    fun drawLeftStateRects(canvas: Canvas) {
        rowRects.forEach { rect ->
            rectBuffer.set(bitmapLeftRectBg)
            rectFBuffer.set(rect.x, rect.y, rect.x + canvasConfig.leftRectWidth, rect.y + canvasConfig.innerCellSize)
            blockPaint.alpha = rect.alphaInt()
            canvas.drawBitmap(bitmapLeftRectBg, rectBuffer, rectFBuffer, blockPaint)
            val padding = canvasConfig.leftRectWidth * 0.05f
            val stateList = rect.stateArray
            var maxText = 0
            var index = 0
            stateList.forEachIndexed { idx, state ->
                val text = stateList[stateList.size - 1 - idx]
                // maxText starts from the first nonzero clue read and then follows the last one
                // drawn, so the slot width uses the wider of the current number and the previous
                // one.
                if (maxText == 0 && text.num != 0) {
                    maxText = text.num
                }
                val textWidth = leftTextPaint.measureText(max(text.num, maxText).toString()) * (if (max(text.num, maxText) > 9) 1.2f else 1.5f)
                val cellWidth = ((canvasConfig.leftRectWidth - padding * 2) / stateList.size).coerceAtLeast(textWidth)
                if (text.num > 0) {
                    // Uses leftRectX from the config, which layoutStateRects also wrote into
                    // rect.x.
                    val textX = canvasConfig.leftRectX + canvasConfig.leftRectWidth - index * cellWidth - cellWidth / 2f - padding
                    val textY = rect.y + canvasConfig.innerCellSize / 2f
                    leftTextPaint.color = rectTextColor
                    drawNumber(canvas, text.num, textX, textY, leftTextPaint)
                    index++
                    maxText = text.num
                }
            }
        }
    }

    /**
     * Column counterpart: numbers stack upward from the bottom of the strip, with the last run
     * lowest. Each slot is the larger of one text-line height and an equal share of the strip
     * height minus padding, times 0.9.
     */
    fun drawTopStateRects(canvas: Canvas) {
        colRects.forEach { rect ->
            rectBuffer.set(bitmapTopRectBg)
            rectFBuffer.set(rect.x, rect.y, rect.x + canvasConfig.innerTopSize, rect.y + canvasConfig.topRectWidth)
            blockPaint.alpha = rect.alphaInt()
            canvas.drawBitmap(bitmapTopRectBg, rectBuffer, rectFBuffer, blockPaint)
            val stateList = rect.stateArray
            val metrics = topTextPaint.fontMetrics
            val padding = canvasConfig.topRectWidth * 0.02f
            val labelHeight = metrics.bottom - metrics.top
            val labelAreaWidth = (max(labelHeight, (canvasConfig.topRectWidth - padding * 2) / stateList.size)) * 0.9f
            var index = 0
            stateList.forEachIndexed { idx, state ->
                val text = stateList[stateList.size - 1 - idx]
                if (text.num > 0) {
                    val textX = rect.x + canvasConfig.innerTopSize / 2f
                    val textY = canvasConfig.topRectY + canvasConfig.topRectWidth - index * labelAreaWidth - labelAreaWidth / 2f - padding
                    topTextPaint.color = rectTextColor
                    drawNumber(canvas, text.num, textX, textY, topTextPaint)
                    index++
                }
            }
        }
    }

    /**
     * Centres the text's font box on y; with top -30 and bottom 8, the baseline goes 19 - 8 = 11
     * below y, so the box spans y - 19 to y + 19. x is the centre because both text paints use
     * Align.CENTER.
     */
    fun drawNumber(canvas: Canvas, number: Int, x: Float, y: Float, paint: Paint) {
        val metrics = paint.fontMetrics
        val adjustedY = y + ((metrics.bottom - metrics.top) / 2f - metrics.bottom)
        canvas.drawText(number.toString(), x, adjustedY, paint)
    }

    /**
     * Geometry for one board size, computed once in init from the view's width and height and the
     * current sudokuInfo, so it must be built after layout and rebuilt when the board shrinks.
     * leftAreaRight and topAreaBottom are the board's top-left corner, from which every cell
     * position is measured.
     */
    inner class CanvasConfig {
        var boardSize: Float
        var boardOffsetX: Float
        var boardOffsetY: Float
        var cellSize: Float = 0f
        var gap: Float = 0f
        var borderWidth: Float
        var margin: Float
        var leftRectWidth: Float
        var leftRectX: Float
        var stateBaseX: Float
        var innerCellSize: Float
        var topRectWidth: Float
        var topRectY: Float
        var stateBaseY: Float
        var innerTopSize: Float
        var leftAreaRight: Float
        var topAreaBottom: Float
        var originX: Float
        var pressScale: Float = 0f
        var pressOffset: Float = 0f
        var alphaScale: Float = 1f
        var shadowRadius: Float
        var shadowOffset: Float
        var boardWidth: Float = 0f
        var boardHeight: Float = 0f
        var leftBlockX: Float
        var topBlockY: Float
        var boardRight: Float
        var boardBottom: Float

        /**
         * boardSize is a centred square of the shorter view side. The longer puzzle side gets
         * heightRatio of it and sets the cell size, capped at 15% of boardSize. With boardSize
         * 1000, a 5 by 10 board and maxSize() 10: heightRatio 0.80 gives width 800, gap ratio
         * 0.014 gives gap 11.2, cellSize is (800 - 123.2) / 10 = 67.68, and height is 5 * 78.88 -
         * 11.2 = 383.2.
         */
        init {
            val widthRatio = scaleByBoardSize(0.95f, 0.98f)
            val heightRatio = scaleByBoardSize(0.75f, 0.85f)
            val gapRatio = scaleByBoardSize(0.025f, 0.003f)
            val marginRatio = scaleByBoardSize(0.1f, 0.05f)
            val leftRectRatio = 0.18f
            boardSize = min(width, height) * widthRatio
            boardOffsetX = (width - boardSize) / 2f
            boardOffsetY = (height - boardSize) / 2f
            if (sudokuInfo.sizeCol > sudokuInfo.sizeRow) {
                boardWidth = boardSize * heightRatio
                gap = boardWidth * gapRatio
                cellSize = (boardWidth - gap * (sudokuInfo.sizeCol + 1)) / sudokuInfo.sizeCol
                // When the cap applies, the board width is recomputed from the capped cells and
                // the gap from that width.
                if (cellSize > boardSize * 0.15f) {
                    cellSize = boardSize * 0.15f
                    boardWidth = cellSize * sudokuInfo.sizeCol + gap * (sudokuInfo.sizeCol + 1)
                    gap = boardWidth * gapRatio
                }
                boardHeight = (gap + cellSize) * sudokuInfo.sizeRow - gap
            } else {
                boardHeight = boardSize * heightRatio
                gap = boardHeight * gapRatio
                cellSize = (boardHeight - gap * (sudokuInfo.sizeRow + 1)) / sudokuInfo.sizeRow
                if (cellSize > boardSize * 0.15f) {
                    cellSize = boardSize * 0.15f
                    boardHeight = cellSize * sudokuInfo.sizeRow + gap * (sudokuInfo.sizeRow + 1)
                    gap = boardHeight * gapRatio
                }
                boardWidth = cellSize * sudokuInfo.sizeCol + gap * (sudokuInfo.sizeCol + 1)
            }
            // A cellSize below 1 px, as on a view with no size yet, is raised to 1.
            boardWidth = max(1f, boardWidth)
            cellSize = max(1f, cellSize)
            borderWidth = cellSize * 0.05f
            margin = cellSize * marginRatio
            // The row clue strip takes at most 18% of the view width and never more than the space
            // left of the board.
            leftRectWidth = min(width * leftRectRatio, boardSize - boardWidth - margin)
            leftRectX = boardOffsetX + (boardSize - boardWidth - margin - leftRectWidth) / 2f
            stateBaseX = leftRectX
            innerCellSize = cellSize - 2 * borderWidth
            val topSpace = boardSize - boardHeight - margin
            topRectWidth = min(width * leftRectRatio * 1.2f, max(leftRectWidth, max(margin * 2f + topSpace, topSpace * scaleByBoardSize(1f, 1.5f))))
            topRectY = boardOffsetY + (boardSize - boardHeight - margin - topRectWidth) / 2f
            stateBaseY = topRectY
            innerTopSize = cellSize - 2 * borderWidth
            // The board starts one margin right of the row strip and one margin below the column
            // strip.
            leftAreaRight = leftRectX + leftRectWidth + margin
            topAreaBottom = topRectY + topRectWidth + margin
            originX = 0f
            shadowRadius = min(Tools.dpToPx(4f).toFloat(), innerCellSize * 0.2f)
            shadowOffset = cellSize * 0.08f
            leftBlockX = leftRectX
            topBlockY = topRectY
            boardRight = leftRectX + leftRectWidth + margin + boardWidth
            boardBottom = topRectY + topRectWidth + margin + boardHeight
            // Text size is 40% of a cell but at least 30 px, then capped at a sixth of the row
            // strip width; each paint may then grow to a sixth of the other strip's size.
            val textSize = min(max(cellSize * 0.4f, 30f), leftRectWidth / 6f)
            leftTextPaint.textSize = max(textSize, topRectWidth / 6f)
            topTextPaint.textSize = max(textSize, leftRectWidth / 6f)
        }

        /**
         * Cell bounds widened by one gap on each side, so column 0 spans leftAreaRight - gap to
         * leftAreaRight + cellSize + gap.
         */
        fun getCellOffsetX(col: Int): Float {
            return leftAreaRight + col * (cellSize + gap) - gap
        }

        fun getCellOffsetY(row: Int): Float {
            return topAreaBottom + row * (cellSize + gap) - gap
        }

        fun getCellEndX(col: Int): Float {
            return getCellOffsetX(col) + cellSize + 2 * gap
        }

        fun getCellEndY(row: Int): Float {
            return getCellOffsetY(row) + cellSize + 2 * gap
        }

        fun lerp(start: Float, end: Float, fraction: Float): Float {
            return start + (end - start) * fraction
        }

        /**
         * Moves each listed field the given fraction of the way to target; fraction 1 copies the
         * target's values.
         */
        fun interpolateTo(target: CanvasConfig, fraction: Float) {
            boardSize = lerp(boardSize, target.boardSize, fraction)
            boardOffsetX = lerp(boardOffsetX, target.boardOffsetX, fraction)
            boardOffsetY = lerp(boardOffsetY, target.boardOffsetY, fraction)
            stateBaseX = lerp(stateBaseX, target.stateBaseX, fraction)
            stateBaseY = lerp(stateBaseY, target.stateBaseY, fraction)
            pressScale = lerp(pressScale, target.pressScale, fraction)
            pressOffset = lerp(pressOffset, target.pressOffset, fraction)
            alphaScale = lerp(alphaScale, target.alphaScale, fraction)
            leftBlockX = lerp(leftBlockX, target.leftBlockX, fraction)
            topBlockY = lerp(topBlockY, target.topBlockY, fraction)
            boardRight = lerp(boardRight, target.boardRight, fraction)
            boardBottom = lerp(boardBottom, target.boardBottom, fraction)
            leftRectX = lerp(leftRectX, target.leftRectX, fraction)
            topRectY = lerp(topRectY, target.topRectY, fraction)
            leftRectWidth = lerp(leftRectWidth, target.leftRectWidth, fraction)
            innerCellSize = lerp(innerCellSize, target.innerCellSize, fraction)
            topRectWidth = lerp(topRectWidth, target.topRectWidth, fraction)
            innerTopSize = lerp(innerTopSize, target.innerTopSize, fraction)
            margin = lerp(margin, target.margin, fraction)
            borderWidth = lerp(borderWidth, target.borderWidth, fraction)
            boardWidth = lerp(boardWidth, target.boardWidth, fraction)
            boardHeight = lerp(boardHeight, target.boardHeight, fraction)
            gap = lerp(gap, target.gap, fraction)
            cellSize = lerp(cellSize, target.cellSize, fraction)
            leftAreaRight = lerp(leftAreaRight, target.leftAreaRight, fraction)
            topAreaBottom = lerp(topAreaBottom, target.topAreaBottom, fraction)
            originX = lerp(originX, target.originX, fraction)
            shadowRadius = lerp(shadowRadius, target.shadowRadius, fraction)
            shadowOffset = lerp(shadowOffset, target.shadowOffset, fraction)
        }

        /**
         * Linear in maxSize(): 5 gives scale1, 15 gives scale2 and 10 gives the midpoint. Outside
         * that range the line extends, so 20 gives scale2 plus half the span again.
         */
        fun scaleByBoardSize(scale1: Float, scale2: Float): Float {
            return scale1 + (sudokuInfo.maxSize() - 5) * ((scale2 - scale1) / 10f)
        }
    }

    /**
     * One fading overlay on a cell. x and y are the block's corner when the wrong mark was made,
     * and alpha is a Paint alpha from 0 to 255 set by the fade animators.
     */
    class ErrorMark {
        var isVisible = false
        var x = 0f
        var y = 0f
        var error = false
        @Size(max = 255, min = 0)
        var alpha = 0
    }
}
