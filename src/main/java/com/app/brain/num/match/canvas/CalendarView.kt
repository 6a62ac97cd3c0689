/*
 * Draws one month as a grid of square cells, seven per row and six rows high, from the days of
 * CalendarInfo, and lets the user choose a day by tapping or ask for another month by flinging.
 * rebuildDays wraps the calendar's days in CalendarDay objects, applyArchives then marks them with
 * saved progress matched by date string, and onDraw paints each day's background before its
 * number. Cell size comes from the view width minus twice the left padding, recomputed in both
 * onMeasure and onDraw, and the star path is rebuilt whenever that size changes. Month changes run
 * previousMonth or nextMonth, which rebuild the days, so archives must be applied again
 * afterwards.
 */
package com.app.brain.num.match.canvas

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import gesture.BaseGestureListener
import gesture.GestureHelper
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.utils.CalendarInfo
import util.ScreenUtil
import res.ColorRes
import kotlin.math.abs

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 按行存储已完成日期的连续列区间 [起始列, 结束列]
     */
    private var rowRanges = SparseArray<MutableList<IntArray>>()

    /**
     * Per-cell state for one day; apart from isChosen, the flags keep their defaults until
     * applyArchives copies a matching archive into them.
     */
    inner class CalendarDay(val day: CalendarInfo.Day) {

        var isComplete: Boolean = false

        var isChosen: Boolean = false

        var isFail: Boolean = false

        var hasArchive = false

        var score: Int = 0

        var targetScore: Int = 0

        // Today starts chosen even before rebuildDays applies its own choosing rule.
        init {
            if (day.isToday) {
                isChosen = true
            }
        }
    }

    /**
     * 画布信息 内部类
     */
    inner class CanvasConfig {
        /**
         * Side of one square cell in pixels; it stays 0 until updateCellSize first runs.
         */
        var cellSize: Float = 0f
        /**
         * True while starPath matches the current cellSize.
         */
        var sized = false
        /**
         * For example, a totalWidth of 700 gives cellSize 100 and a 45 px star whose box spans
         * -22.5 to 22.5, so the star is centred on the origin and lands on the cell centre once
         * the canvas is translated there.
         */
        fun updateCellSize(totalWidth: Float) {
            // A new cell size rebuilds the star path below, so it follows a resize.
            if (totalWidth / 7f != cellSize) sized = false
            cellSize = totalWidth / 7f
            if (!sized) {
                sized = true
                starPath.reset()
                val drawSize = cellSize * 0.45f
                appendStarPath(
                    w = drawSize,
                    h = drawSize,
                    x01 = -drawSize / 2,
                    y01 = -drawSize / 2
                )
            }
        }
    }

    inner class TouchListener : BaseGestureListener() {
        /**
         * Converts the tap to a grid column and row, then to an index into days. For example, with
         * cellSize 100, no padding and the first day on week 3, a tap at (250, 130) gives column 2
         * and row 1, so the index is 2 - 3 + 1 + 7 = 7.
         */
        override fun onTap(x: Float, y: Float) {
            val xf = (x - paddingLeft) / canvasConfig.cellSize
            val yf = (y - paddingTop) / canvasConfig.cellSize
            val daysPerWeek = 7
            val tappedIndex =
                xf.toInt() - days.first().day.week + 1 + yf.toInt() * daysPerWeek

            val cellCenterX = paddingLeft + xf.toInt() * canvasConfig.cellSize + canvasConfig.cellSize / 2
            val cellCenterY = paddingTop + yf.toInt() * canvasConfig.cellSize + canvasConfig.cellSize / 2
            // Same radius as the drawn circle. The test is a square around the cell centre, so in
            // the example above (dx 0, dy 20, radius 35) the tap counts.
            val clickRadius = canvasConfig.cellSize * 0.7f * 0.5f
            if (abs(x - cellCenterX) > clickRadius || abs(y - cellCenterY) > clickRadius) {
                return
            }
            // Taps before the first day or after the last give indices outside days and are
            // ignored.
            if (tappedIndex >= 0 && tappedIndex < days.size) {
                val day = days[tappedIndex]
                // Future days and the day already chosen are ignored, so onClick only fires for a
                // new choice.
                if (day.day.isFuture || day.isChosen) {
                    return
                }
                // Clearing first keeps at most one day chosen.
                unchooseAll()
                day.isChosen = true
                calendarListener?.onClick(day)
                ViewCompat.postInvalidateOnAnimation(this@CalendarView)
            }
        }

        /**
         * The view does not change month here; it only tells the listener. A positive x velocity
         * means previous; zero or negative means next.
         */
        override fun onFling(xVelocity: Float, yVelocity: Float) {
            if (xVelocity > 0) {
                calendarListener?.onPreviousMonth()
            } else {
                calendarListener?.onNextMonth()
            }
        }

        override fun onScroll(originalX: Float, originalY: Float, offsetX: Float, offsetY: Float) {
        }

        override fun onStateChanged(pointerCount: Int) {
        }
    }

    private val canvasConfig: CanvasConfig by lazy { CanvasConfig() }

    /**
     * Holds the displayed year and month; previousMonth and nextMonth move it, and rebuildDays
     * reads its days.
     */
    val calendarInfo = CalendarInfo.getInfo()

    /**
     * Tap indexing assumes days[0] sits in row 0 at column week - 1 and that each later entry
     * takes the next cell.
     */
    private val days: MutableList<CalendarDay> = ArrayList()

    private val circlePaint = Paint()
    private val textPaint = Paint()


    private var primaryColor: Int
    private var accentColor: Int

    private var headerTextColor: Int
    private var chosenStrokeColor: Int


    private val disabledTextColor= context.resources.getColor(ColorRes.disabled)

    /**chosen day text color*/
    private val selectedTextColor = Color.parseColor("#ffffff")

    /**
     * White; on an archived day it is the score arc colour when the day is chosen and the inner
     * disc colour when it is not.
     */
    private val highlightColor = Color.parseColor("#ffffff")

    private val normalTextColor =context.resources.getColor(ColorRes.primary)

    private val secondaryColor = context.resources.getColor(ColorRes.accent)

    /**
     * completed text color
     */
    private val completedTextColor = Color.parseColor("#ffffff")

    /**
     * depend on score complete radio's bg color
     */
    private val partialBackgroundColor = context.resources.getColor(ColorRes.primary)

    /**
     * depend on score complete radio's arc color  currently day
     */
    private val partialArcColor = context.resources.getColor(ColorRes.partial)


    /**
     * Receives every touch from onTouchEvent and reports gestures to the TouchListener set in
     * init.
     */
    private val gestureDetector = GestureHelper(context)

    /*绘制星星的路径点 以边长为1的正方形的左上角为坐标原点*/
    private val starPoints = arrayOf(
        PointF(0.354f, 0.343f),
        PointF(0.0f,  0.379f),
        PointF(0.267f,0.633f),
        PointF(0.192f, 1.0f),
        PointF(0.5f, 0.812f),
        PointF(0.808f, 1.0f),
        PointF(0.733f, 0.633f),
        PointF(1.0f, 0.379f),
        PointF(0.646f, 0.343f),
    )

    /**
     * Built by updateCellSize around the origin and drawn only after the canvas is translated to a
     * cell centre.
     */
    private val starPath = Path()

    /**
     * Holds the bounds of each circle or arc while drawing, so onDraw does not allocate a
     * rectangle per day.
     */
    private val arcRect = RectF()

    private val tempRect = Rect()

    /**
     * Clears the flag on every day so a tap can leave exactly one chosen.
     */
    private fun unchooseAll() {
        days.forEach {
            it.isChosen = false
        }
    }

    var calendarListener: CalendarListener? = null
        set(value) {
            field = value
            notifyDateChanged()
        }

    /**
     * byUser is always true here. onOtherMonth is true whenever the displayed month is not the
     * current one.
     */
    fun notifyDateChanged() {
        calendarListener?.onDateChanged(
            year =calendarInfo.year,
            month =calendarInfo. month,
            onOtherMonth = !calendarInfo.isCurrentMonth,
            byUser = true
        )
    }

    /**
     * Colours and paints are set up before rebuildDays, so days exist before the first measure,
     * draw or tap.
     */
    init {

        primaryColor = context.resources.getColor(ColorRes.primary)
        accentColor = context.resources.getColor(ColorRes.accent)
        headerTextColor = context.resources.getColor(ColorRes.primary)
        chosenStrokeColor = context.resources.getColor(ColorRes.accent)

        textPaint.apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        circlePaint.apply {
            isAntiAlias = true
            // The layout editor preview uses a fixed 2 px; at runtime the stroke is 1.5 dp
            // converted to pixels.
            strokeWidth = if (isInEditMode) 2f else ScreenUtil.dpToPx(1.5f)
        }

        gestureDetector.setListener(TouchListener())

        rebuildDays()
    }

    /**
     * 基于starPath向量进行扩展
     * @param w: Float 缩放系数W
     * @param h: Float 缩放系数H
     * @param x01: Float 偏移量X
     * @param y01: Float 偏移量Y
     */
    private fun appendStarPath(w: Float, h: Float, x01: Float, y01: Float) {
        // Starts at the top tip, (0.5, 0) of the unit square, then visits the nine points. The
        // filled path closes back to the tip, so with w = 45 and x01 = -22.5 the tip is at (0,
        // -22.5).
        starPath.moveTo(w * 0.5f + x01, y01)
        starPoints.forEach {
            starPath.lineTo(it.x * w + x01, it.y * h + y01)
        }
    }

    /**
     * Returns the first chosen wrapper, or null when none is chosen, unlike getChooseDay, which
     * returns only its Day.
     */
    val chooseCanvasInfo: CalendarDay?
        get() = days.find {
            it.isChosen
        }

    fun getChooseDay(): CalendarInfo.Day? {
        return days.find {
            it.isChosen
        }?.day
    }

    /**
     * Null when no day in the displayed month is marked as today.
     */
    fun getNowDay(): CalendarInfo.Day? {
        return days.find {
            it.day.isToday
        }?.day
    }

    private var lastChosenIndex = -1

    /**
     * Completed days draw no number because their star fills the cell.
     */
    private fun drawDayNumber(canvas: Canvas, calendarDay: CalendarDay) {
        if (calendarDay.isComplete) {
            return
        }
        val day = calendarDay.day
        val cellSize = canvasConfig.cellSize
        // week gives the column (1 to 7) and weekOfMonth gives the row, both 1-based.
        val left = paddingLeft + (day.week - 1) * cellSize
        val top = paddingTop + (day.weekOfMonth - 1) * cellSize

        // Future days, which cannot be chosen, use disabledTextColor; today and past days use
        // normalTextColor.
        textPaint.color = if (calendarDay.isChosen) {
                selectedTextColor
        } else if (calendarDay.isComplete) {
                completedTextColor
        } else if (day.isFuture) {
                disabledTextColor
        } else {
            normalTextColor
        }

        textPaint.textSize = cellSize * 0.35f
        textPaint.typeface = Typeface.DEFAULT_BOLD

        val fontMetrics = textPaint.fontMetrics
        val top0 = fontMetrics.top
        val bottom = fontMetrics.bottom
        // fontMetrics.top is negative and bottom positive, so this centres the text box
        // vertically. For example, a top of -30 and a bottom of 8 in a 100 px cell give a baseline
        // of 50 + 15 - 4 = 61.
        val baseLineY = cellSize / 2 - top0 / 2 - bottom / 2
        canvas.drawText(
            "${day.day}",
            left + cellSize / 2,
            top + baseLineY,
            textPaint
        )
    }

    private fun drawDayBackground(canvas: Canvas, calendarDay: CalendarDay) {

        val day = calendarDay.day
        val cellSize = canvasConfig.cellSize
        // The circle's diameter is 70% of the cell. With cellSize 100 the radius is 35 and the
        // padding is 15, so the origin is the cell centre: (week - 1) * 100 + 50 + paddingLeft.
        val radius = cellSize * 0.7f * 0.5f
        val padding = cellSize / 2f - radius

        val originX = (day.week - 1) * cellSize + radius + padding + paddingLeft
        val originY = (day.weekOfMonth - 1) * cellSize + radius + padding + paddingTop

        // A chosen day without a star gets a filled accent disc behind its number.
        if (calendarDay.isChosen && !calendarDay.isComplete) {

            circlePaint.color = accentColor
            canvas.drawCircle(originX, originY, radius, circlePaint)
        }
        if (calendarDay.isComplete) {


            // A chosen completed day gets a translucent ring at full radius. The style and alpha
            // are restored afterwards because every later draw expects an opaque fill.
            if (calendarDay.isChosen) {
                // stroke
                circlePaint.style = Paint.Style.STROKE
                circlePaint.color = chosenStrokeColor
                circlePaint.alpha = 180
                canvas.drawCircle(originX, originY, radius, circlePaint)
                circlePaint.style = Paint.Style.FILL
                circlePaint.alpha = 255
            }
            // The gold disc is 95% of the radius and sits behind the star.
            val size = radius * 0.95f

            arcRect.set(originX - size, originY - size, originX + size, originY + size)
            canvas.save()
            // starPath is centred on the origin, so translating to the cell centre places the star
            // there; restore undoes the translate for the next day.
            canvas.translate(arcRect.centerX(), arcRect.centerY())
            circlePaint.color = Color.parseColor("#FCB801")
            canvas.drawCircle(0F,0F,size,circlePaint)

            circlePaint.color = Color.parseColor("#eb8d10")
            canvas.drawPath(starPath, circlePaint)
            canvas.restore()
        } else if (calendarDay.hasArchive) {
            if (calendarDay.isChosen) {// 选中效果
                val arcRadius = radius * 0.9f
                // The pie spans 90% of the radius and is first filled completely as the track
                // colour.
                arcRect[originX - arcRadius, originY - arcRadius, originX + arcRadius] = originY + arcRadius
                circlePaint.color = partialArcColor
                canvas.drawArc(arcRect, 0F, 360F, true, circlePaint)

                // The score share of a full turn, drawn clockwise from 12 o'clock; for example, a
                // score of 30 out of 120 sweeps 90 degrees.
                val sweepAngle = (calendarDay.score.toFloat() / calendarDay.targetScore.toFloat()) * 360F
                circlePaint.color = highlightColor
                canvas.drawArc(arcRect, -90F, sweepAngle, true, circlePaint)
                circlePaint.color = accentColor
            } else {
                val arcRadius = radius * 0.9f
                arcRect[originX - arcRadius, originY - arcRadius, originX + arcRadius] = originY + arcRadius
                circlePaint.color = partialBackgroundColor
                canvas.drawArc(arcRect, 0F, 360F, true, circlePaint)

                val sweepAngle = (calendarDay.score.toFloat() / calendarDay.targetScore.toFloat()) * 360F
                circlePaint.color = accentColor
                canvas.drawArc(arcRect, -90F, sweepAngle, true, circlePaint)
                circlePaint.color = highlightColor
            }
            // The inner disc at 80% of the radius covers the middle of the pie, so the score shows
            // only as a ring between 0.8 and 0.9 of the radius. Its colour is the one the chosen
            // branch left behind.
            canvas.drawCircle(originX, originY, radius * 0.8f, circlePaint)
        }
    }

    /**
     * Replaces every wrapper with a fresh one, so all archive flags and scores are cleared until
     * applyArchives runs again.
     */
    fun rebuildDays() {
        synchronized(days) {
            days.clear()
            calendarInfo.days.forEach { info ->
                CalendarDay(info).apply {
                    // In the current month (year and month), only today is chosen. Otherwise the
                    // day whose day equals lastDayOfMonth is chosen.
                    if (if (calendarInfo.isCurrentMonth) info.isToday else info.day == calendarInfo.lastDayOfMonth) {
                        isChosen = true
                    }
                    days.add(this)
                }
            }
            // Requests a redraw on the next animation frame.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * Each day scans the whole list; when several archives share a date string, the last one wins.
     */
    fun applyArchives(archiveInfoList: List<GameArchiveInfo>) {
        synchronized(days) {
            days.forEach { calendarDay ->
                val day = calendarDay.day
                var unmatched = true
                for (archiveInfo in archiveInfoList) {
                    if (archiveInfo.name == day.dateString) {
                        calendarDay.isComplete = archiveInfo.isComplete
                        calendarDay.hasArchive = true
                        calendarDay.score = archiveInfo.score
                        calendarDay.targetScore = archiveInfo.targetScore
                        calendarDay.isFail = archiveInfo.isFail
                        unmatched =false
                    }
                }
                // Days with no archive lose hasArchive and their score.
                if (unmatched) {
                    calendarDay.hasArchive = false
                    calendarDay.score = 0
                }
            }
        }
        // Groups consecutive completed days into column runs keyed by grid row. For example,
        // completed days in columns 2, 3, 4 and 6 of row 1 give row 1 the runs [2,4] and [6,6].
        synchronized(rowRanges) {
            rowRanges.clear()
            var row = -1
            var runStart = -1
            var runEnd = 0
            for (d in days) {
                val day = d.day
                if (d.isComplete) {
                    // Moving to a new row closes any open run, so a run never spans two rows.
                    if (day.weekOfMonth - 1 != row) {
                        if (runStart != -1) {
                            val range = intArrayOf(runStart, runEnd)
                            val existing = if (rowRanges.indexOfKey(row) >= 0) rowRanges.get(row) else ArrayList()
                            existing.add(range)
                            rowRanges.append(row, existing)
                            runStart = -1
                        }
                        row = day.weekOfMonth - 1
                    }
                    if (runStart == -1) {
                        runStart = day.week - 1
                        runEnd = day.week - 1
                    } else {
                        // Extending by one column relies on consecutive entries in days sitting in
                        // adjacent columns of the same row.
                        runEnd++
                    }
                } else if (runStart != -1) {
                    val range = intArrayOf(runStart, runEnd)
                    val existing = if (rowRanges.indexOfKey(row) >= 0) rowRanges.get(row) else ArrayList()
                    existing.add(range)
                    rowRanges.append(row, existing)
                    runStart = -1
                }
            }
            // A run still open after the last day is stored too.
            if (runStart != -1) {
                val existing = if (rowRanges.indexOfKey(row) >= 0) rowRanges.get(row) else ArrayList()
                existing.add(intArrayOf(runStart, runEnd))
                rowRanges.append(row, existing)
            }
        }
        // Requests a redraw so the new archive state is drawn.
        ViewCompat.postInvalidateOnAnimation(this)
    }

    fun previousMonth() {
        // The calendar moves first so that notifyDateChanged reports the new month. The runs are
        // cleared because they describe the old month's days.
        calendarInfo.previousMonth()
        rowRanges.clear()
        lastChosenIndex = -1
        notifyDateChanged()
        rebuildDays()
    }

    fun nextMonth() {
        // Same order as previousMonth: advance, clear the runs, notify, then rebuild the days.
        calendarInfo.nextMonth()
        rowRanges.clear()
        lastChosenIndex = -1
        notifyDateChanged()
        rebuildDays()
    }

    /**
     * onPreviousMonth and onNextMonth come from flings, onDateChanged from listener assignment and
     * month changes, and onClick from a tap on a new day.
     */
    interface CalendarListener {

        fun onPreviousMonth()

        fun onNextMonth()

        fun onDateChanged(year: Int, month: Int, onOtherMonth: Boolean, byUser: Boolean)

        fun onClick(day: CalendarDay)
    }

    override fun onDraw(canvas: Canvas) {
        // Twice the left padding is subtracted, so the right padding is treated as equal to the
        // left.
        canvasConfig.updateCellSize(this.width - (paddingLeft * 2f))

        // The background goes first so the number is drawn on top of it.
        days.forEach { day ->
            drawDayBackground(canvas, day)
            drawDayNumber(canvas, day)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        canvasConfig.updateCellSize(width - (paddingLeft * 2f))
        // The height is always six rows of cells plus vertical padding. For example, a width of
        // 720 with a left padding of 10 gives cells of 100 and a height of 600 plus padding.
        val height =
            paddingTop + paddingBottom + canvasConfig.cellSize * 6
        setMeasuredDimension(width, height.toInt())
    }

    /**
     * Returning true keeps the view receiving the rest of each gesture's events.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }
}
