/*
 * Draws trophy bitmaps scaled to the view's height with a caption, and turns horizontal swipes
 * into previous/next callbacks. showLabel posts to the main looper, where createLabel builds a new
 * Label centred horizontally, stores it as currentLabel, invalidates and starts the animator.
 * onDraw then clips to the view bounds and paints currentLabel and nextLabel through drawTrophy,
 * which picks bitmapFirst for type 1 and bitmapSecond for any other type. Touch events all feed
 * the gesture detector, whose GestureListener forwards swipes to the listener set with
 * setOnTrophyImageListener.
 */
package com.app.brain.num.match.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import common.TouchGestureDetector
import common.TouchGestureListener
import initializers.BarHeightInitializer
import res.R

/**
 * @description: 奖杯图片展示视图
 */
class TrophyStaticImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Bitmaps are decoded once when the view is constructed and reused on every draw.
     */
    private var bitmapFirst: Bitmap =
        BitmapFactory.decodeResource(getContext().resources, R.drawable.trophy_first)
    private var bitmapSecond: Bitmap =
        BitmapFactory.decodeResource(getContext().resources, R.drawable.trophy_second)
    private var handler = Handler(Looper.getMainLooper())
    private var trophyListener: OnTrophyImageListener? = null
    private var currentLabel: Label? = null
    private var nextLabel: Label? = null

    private val textPaint = Paint()

    private val barHeight: Lazy<Number> = lazy(BarHeightInitializer.INSTANCE)

    private fun getBarHeight() = barHeight.value.toInt()
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f)

    private val backgroundPaint = Paint()

    private var labels = mutableListOf<Any>()
    private var frameBitmap: Bitmap =
        BitmapFactory.decodeResource(getContext().resources, R.drawable.trophy_frame)

    private val gestureDetector: TouchGestureDetector = TouchGestureDetector(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        textPaint.isAntiAlias = true
        textPaint.color = Color.parseColor("#303030")
        textPaint.textAlign = Paint.Align.CENTER
        backgroundPaint.isAntiAlias = true
        backgroundPaint.color = Color.BLACK
        backgroundPaint.style = Paint.Style.FILL
        gestureDetector.setListener(GestureListener())
    }

    private val srcRect = Rect()
    private val dstRect = RectF()

    /**
     * The bitmap is scaled to the full view height with its aspect ratio kept, centred on label.x;
     * e.g. a 200x300 bitmap in a 600px-high view becomes 400px wide, spanning label.x-200 to
     * label.x+200, and the caption sits at y 498 with text size about 24.6.
     */
    private fun drawTrophy(canvas: Canvas, label: Label) {
        srcRect.set(
            0, 0, if (label.type == 1) bitmapFirst.width else bitmapSecond.width,
            if (label.type == 1) bitmapFirst.height else bitmapSecond.height
        )
        val height = this.height.toFloat()
        val width = height * srcRect.width() / srcRect.height()
        dstRect.set(
            label.x - width / 2, 0f, label.x + width / 2, height
        )
        canvas.drawBitmap(
            if (label.type == 1) bitmapFirst else bitmapSecond,
            srcRect, dstRect, null
        )
        drawText(
            canvas, dstRect.centerX(), dstRect.top + dstRect.height() * 0.83f,
            dstRect.height() * 0.0819f * 0.5f, label.text
        )
    }

    private fun drawText(canvas: Canvas, x: Float, y: Float, textSize: Float, text: String) {
        textPaint.textSize = textSize
        // Font metrics are read after textSize is set because they scale with it; top is negative
        // and bottom positive, so subtracting their average puts the baseline where the glyph box
        // centres on y.
        val metrics = textPaint.fontMetrics
        // 让文字以 y 为中心垂直居中
        canvas.drawText(text, x, y - metrics.top / 2 - metrics.bottom / 2, textPaint)
    }

    private fun startAnimation() {
        animator.start()
    }

    /**
     * Posting defers the work to the main thread, so createLabel reads width and height when the
     * message runs, not at the time of this call.
     */
    fun showLabel(type: Int, text: String) {
        handler.post {
            createLabel(this, type, text)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // dstRect is borrowed here only for the clip bounds; drawTrophy overwrites it afterwards.
        dstRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.clipRect(dstRect)
        currentLabel?.let { drawTrophy(canvas, it) }
        // nextLabel is drawn second, so it covers currentLabel where they overlap.
        nextLabel?.let { drawTrophy(canvas, it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning true claims every event, including the first down, so the rest of the gesture
        // keeps reaching the detector.
        return true
    }

    private inner class GestureListener : TouchGestureListener() {
        override fun onSwipe(dx: Float, dy: Float) {
            // A positive dx calls onNext; a zero or negative dx calls onPrevious.
            if (dx > 0) {
                trophyListener?.onNext()
            } else {
                trophyListener?.onPrevious()
            }
        }

        override fun onStateChanged(newState: Int) {}
        override fun onFling(speedX: Float, speedY: Float, vx: Float, vy: Float) {}
    }

    fun setOnTrophyImageListener(trophyListener: OnTrophyImageListener) {
        this.trophyListener = trophyListener
    }

    interface OnTrophyImageListener {
        fun onPrevious()
        fun onNext()
    }

    companion object {
        private fun createLabel(view: TrophyStaticImageView, type: Int, text: String) {
            // Label is an inner class, so it has to be built through the view instance passed in.
            val label = view.Label()
            view.currentLabel = label
            label.x = view.width * 0.5f
            label.y = view.height * 0.5f
            label.type = type
            label.text = text
            view.invalidate()
            view.startAnimation()
        }
    }

    private inner class Label {
        var x = 0f
        var y = 0f
        var type = 0
        var text = ""
    }
}
