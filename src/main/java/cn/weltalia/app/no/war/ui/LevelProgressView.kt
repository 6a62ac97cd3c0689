/*
 * A horizontal rounded progress bar with evenly spaced tick lines. onDraw paints the full-width
 * track, then a full-width progress bar in a separate layer. The layer's part to the right of the
 * progress point is erased with a DST_OUT paint before it is merged back, and tick lines are drawn
 * on top. setProgress is the only way to change the state and schedules a redraw.
 */
package cn.weltalia.app.no.war.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat

/**
 * 进度条视图
 */
class LevelProgressView: View{
    private val colorTrack = Color.parseColor("#A0D4DA")//背景颜色
    private val colorProgress = Color.parseColor("#61D33B")//进度条颜色
    private val colorTick = Color.parseColor("#E2FCFF")//临界点颜色
    private val paint = Paint()//画笔
    /**
     * Fraction of the width filled; 0.3 on a 200 px view cuts the bar at x = 60.
     */
    private var progress = 0.5f//进度 0-1
    private var tickCount = 10//分段数（刻度线数 = tickCount-1）
    private val clearPaint = Paint()//目的是生产 进度条进度
    //xfermode 用于在已有的内容上进行绘制时，指定 src 和 dst 像素的计算规则，DST_OUT 会清除源像素覆盖处的目标像素
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val rectF = RectF()//临时范围

    constructor(context: Context):this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?):this(context,attributeSet,0)
    constructor(context: Context, attributeSet: AttributeSet?,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        paint.isAntiAlias = true
        clearPaint.xfermode = xfermode
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = colorTrack//背景颜色
        canvas.drawRoundRect(rectF, height / 2f, height / 2f, paint)//画背景
        // The erase needs its own layer; drawn straight on the canvas, DST_OUT would also remove
        // the track underneath and leave a hole.
        val sc = canvas.saveLayer(0f ,0f , width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG,)
        paint.color = colorProgress//进度条颜色
        canvas.drawRoundRect(rectF, height / 2f, height / 2f, paint)// 画完整进度条
        val progressX = width * progress//去进度点
        rectF.set(progressX, 0f, width.toFloat(), height.toFloat())
        canvas.drawRect(rectF, clearPaint)//这一步完成进度条右侧镂空，以帮助区分背景
        canvas.restoreToCount(sc)//恢复保存的图层
        paint.color = colorTick//刻度线
        for (i in 1 until tickCount) {
            val x = (width.toFloat() / tickCount) * i//求取每个刻度的位置
            rectF.set(x - 2, 0f, x + 2, height.toFloat())
            canvas.drawRect(rectF, paint)//画刻度线
        }
    }

    /**
     * 外部控制
     */
    fun setProgress(value: Float){
        progress = value
        ViewCompat.postInvalidateOnAnimation(this)
    }

}
