/*
 * A panel showing accumulated offline coins, wrapped in an outline that fills clockwise as a
 * counting cycle progresses. ProgressAnimator repeats forever, with each cycle lasting
 * OfflineReward.getBaseTime(). Each cycle moves progress from 0 to 1; at every repeat it asks
 * OfflineReward to add coins and updates the label, and it stops once an add is refused. canReward
 * then forces a full outline and shows the finish tip. receive claims the coins, plays an
 * expanding ripple and restarts counting. Counting starts on focus gain or attach while
 * OfflineReward.isBelowCap() is true, and stops on detach.
 */
package cn.weltalia.app.no.war.ui

import android.animation.Animator
import android.animation.ValueAnimator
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
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.economy.OfflineReward
import cn.weltalia.app.no.war.R
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.Tools
import kotlin.math.pow
import kotlin.math.sqrt

//离线收益的显示View
@SuppressLint("ViewConstructor")
class OffLineCoinView:ConstraintLayout{
    //进度条圆角半径
    private val r = Tools.dpToPx(8f)
    //线粗
    private val lineWidth = Tools.dpToPx(3f)
    //背景颜色
    private val colorBg = Color.parseColor("#aa318de2")
    //描边颜色
    private val colorLineOff = Color.parseColor("#44ffffff")
    //进度描边颜色
    private val colorLineOn = Color.parseColor("#ffd405")
    //矩形
    private val rectF = RectF()
    //画笔
    private val paint = Paint()
    /**
     * Order matters: the ripple is drawn first so it sits behind the panel, and super.dispatchDraw
     * runs last so the child text appears above the outline.
     */
    override fun dispatchDraw(canvas: Canvas) {
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        drawReceiveAnim(canvas)
        if(canReward){
            progress = 1f
        }
        paint.color = colorBg
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rectF, r, r, paint)
        paint.color = colorLineOff
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth
        canvas.drawRoundRect(rectF, r, r, paint)
        // The stroke is centred on the view edge, so half of it falls outside the bounds; the
        // layer is padded by r on every side so that half is not clipped from the erase layer.
        val sc = canvas.saveLayer(-r ,-r , width + r, height + r, null, Canvas.ALL_SAVE_FLAG,)
        paint.color = colorLineOn
        canvas.drawRoundRect(rectF, r, r, paint)
        paintXfermode.style = Paint.Style.FILL
        // A circle of this radius reaches all four corners, so a pie cut from it covers every part
        // of the outline. For example, 300×160 gives sqrt(150²+80²) = 170, a square from (-20,
        // -90) of side 340. The arc starts at the top and sweeps counter-clockwise by
        // 360*(1-progress), so at 0.25 it erases 270° and leaves the quarter clockwise from the
        // top.
        val hypotenuse = sqrt((width/2.0).pow(2)+(height/2.0).pow(2)).toFloat()//得到4个角中任何一个到中心点度距离
        val x = width/2f - hypotenuse
        val y = height/2f - hypotenuse
        val d = hypotenuse * 2f
        rectF.set(x, y,x + d, y + d)//得到一个正方形将整个边框扩大到包含
        //用这个正方形上的扇形把进度描边挖空，以实现进度效果，挖空角度为360*(1-progress)
        canvas.drawArc(rectF,-90f,-360 * (1 - progress),true,paintXfermode)
        canvas.restoreToCount(sc)
        super.dispatchDraw(canvas)



    }
    //镂空效果画笔
    private val paintXfermode = Paint()
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)//清除源像素覆盖处的目标像素
    //计数器执行
    private val valueAnimator = ProgressAnimator()
    constructor(context: Context):this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?):this(context,attributeSet,0)
    constructor(context: Context, attributeSet: AttributeSet?,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        paint.isAntiAlias = true
        paintXfermode.xfermode = xfermode
    }

    override fun onAttachedToWindow() {
        // The label is read again on every attach, so it reflects coins counted while the view was
        // detached.
        super.onAttachedToWindow()
        //设置离线收益值
        findViewById<TextView>(R.id.tvOffLineCoin).text = OfflineReward.getOfflineCoin().toString()
        // Counting, stopped at detach, starts again here as window focus starts it.
        if(hasWindowFocus()) onWindowFocusChanged(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops counting, so no repeat callbacks add coins while the view is detached.
        valueAnimator.cancel()
    }

    /**
     * 现在是否可以领取了
     */
    private var canReward = false

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if(hasWindowFocus){
            if(OfflineReward.isBelowCap()){
                // Starting a running animator again would restart its cycle, so progress would
                // jump back to 0.
                if(!valueAnimator.isRunning){
                    valueAnimator.start()
                }
                canReward = false
            }else{
                canReward = true
            }
            canRewardChange()
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
    private fun canRewardChange(){
        if(canReward){
            findViewById<TextView>(R.id.tvTipFinish1).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvTipFinish1).visibility = View.GONE
        }
    }
    private var progress = 0.3f

    fun setProgress(progress: Float) {
        this.progress = progress
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 领取奖励
     */
    fun receive():Boolean{
        // Only a successful claim resets the label, plays the ripple and starts a new counting
        // run; a refused claim changes nothing and returns false.
        return if(OfflineReward.claimOfflineCoin()){
            findViewById<TextView>(R.id.tvOffLineCoin).text = OfflineReward.getOfflineCoin().toString()
            playReceiveAnim()
            valueAnimator.start()
            canReward = false
            ViewCompat.postInvalidateOnAnimation(this)
            canRewardChange()
            true
        }else{
            false
        }
    }

    /**
     * 领取动画
     */
    private var animRunningProgress = 0f
    private var isAnimRunning = false//是否在播放动画
    private fun drawReceiveAnim(canvas: Canvas){
        if(isAnimRunning){
            canvas.save()
            // The outer ring grows from 1x to 2.5x and the inner one from 1x to 1.5x while alpha
            // falls from 150 to 0; at 0.4 they are at 1.6x and 1.2x with alpha 90. dispatchDraw's
            // next paint.color assignment restores full alpha for the panel.
            var p = 1f + (animRunningProgress) * 1.5f
            canvas.scale(p,p,rectF.centerX(),rectF.centerY())
            paint.color = colorLineOff
            paint.alpha = (150 * (1f - animRunningProgress)).toInt()
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = lineWidth
            canvas.drawRoundRect(rectF,r,r,paint)
            canvas.restore()

            canvas.save()
            p = 1f + (animRunningProgress) * 0.5f
            canvas.scale(p,p,rectF.centerX(),rectF.centerY())
            canvas.drawRoundRect(rectF,r,r,paint)
            canvas.restore()
        }
    }
    /**
     * 播放领取动画
     */
    private fun playReceiveAnim(){
        // A one-off 580 ms animator; isAnimRunning is set on each update rather than at start, and
        // cleared at the end.
        ValueAnimator.ofFloat(0f,1f).apply {
            duration = 580
            interpolator = LinearInterpolator()
            addListener(object: TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    isAnimRunning = false
                }
            })
            addUpdateListener{
                isAnimRunning = true
                animRunningProgress = it.animatedValue as Float
                ViewCompat.postInvalidateOnAnimation(this@OffLineCoinView)
            }
        }.start()
    }
    /**
     * Inner so its callbacks can change progress and canReward and look up the label of this view.
     */
    inner class ProgressAnimator:ValueAnimator(){
        init {
            setFloatValues(0f, 1f)
            // One cycle of progress lasts OfflineReward.getBaseTime() milliseconds, and each
            // completed cycle triggers one attempt to add coins.
            duration = OfflineReward.getBaseTime()//单次动画 时长
            interpolator = LinearInterpolator()
            repeatMode = RESTART
            repeatCount = INFINITE
            addListener(object: TJAnimatorListener(){
                override fun onAnimationRepeat(animation: Animator) {
                    val added = OfflineReward.addOfflineCoin()
                    findViewById<TextView>(R.id.tvOffLineCoin).text = OfflineReward.getOfflineCoin().toString()
                    // A refused add means the cap is reached: counting stops and the outline is
                    // pinned full until receive succeeds.
                    if(!added){
                        cancel()
                        progress = 1f
                        canReward = true
                        canRewardChange()
                        ViewCompat.postInvalidateOnAnimation(this@OffLineCoinView)
                    }
                }
            })
            // Each frame copies the animated value into progress, so the outline redraws with the
            // current cycle fraction.
            addUpdateListener {
                    progress = it.animatedValue as Float
                    ViewCompat.postInvalidateOnAnimation(this@OffLineCoinView)
                }
            }
    }

}
