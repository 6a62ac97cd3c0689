/*
 * A home-screen panel that shows three consecutive level numbers starting at LevelManager's
 * current index and, once hasMoreBaseLevels() is false, a row of three difficulty images. Tapping
 * an image stores that level type in LevelManager and calls refresh, which re-reads LevelManager
 * and redraws the numbers, images and middle marker background. refresh also runs at construction
 * and on every window-focus gain. After that refresh, a focus gain may fade in the difficulty tip
 * and start its bounce. The bounce uses the lazily built translateAnimation, which refresh stops
 * when the tip is disallowed and focus loss cancels.
 */
package cn.weltalia.app.no.war.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import com.logic.pop.sudoku.brain.mi.R as AppR
import com.makeramen.roundedimageview.RoundedImageView
import com.tjbaobao.framework.utils.Tools
import com.tjbaobao.framework.utils.onEnd

/**
 * 首页显示的游戏关卡位置
 */
class LevelPositionLayout: ConstraintLayout{
    /**
     * Built on first use, which only happens after the constructor has inflated the layout, so the
     * tip view lookup succeeds; it moves the tip from 10 px above its place down to rest.
     */
    private val translateAnimation:ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tvLevelTypeTip),"translationY",-10f,0f)
    }
    constructor(context: Context):this(context,null)
    constructor(context: Context, attributeSet:AttributeSet?):this(context,attributeSet,0)
    /**
     * Inflation has to come before refresh and the listener setup, because both look up children
     * of the inflated layout.
     */
    constructor(context: Context, attributeSet:AttributeSet?,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        inflate(getContext(), AppR.layout.index_level_position_layout,this)
        refresh()
        // All three listeners follow the same order: skip the tap when Tools.cantOnclik() reports
        // true, store the type, then refresh so the images and marker match the new type.
        findViewById<RoundedImageView>(R.id.ivLevelType1).setOnClickListener {
            if(Tools.cantOnclik()) return@setOnClickListener
            LevelManager.setLevelType(LevelConfigInfo.LEVEL_1)
            refresh()
        }
        findViewById<RoundedImageView>(R.id.ivLevelType2).setOnClickListener {
            if(Tools.cantOnclik()) return@setOnClickListener
            LevelManager.setLevelType(LevelConfigInfo.LEVEL_2)
            refresh()
        }
        findViewById<RoundedImageView>(R.id.ivLevelType3).setOnClickListener {
            if(Tools.cantOnclik()) return@setOnClickListener
            LevelManager.setLevelType(LevelConfigInfo.LEVEL_3)
            refresh()
        }
    }

    /**
     * 刷新数据
     */
    private fun refresh(){
        // The layout preview has no LevelManager data, so drawing stops here and the inflated
        // defaults are shown.
        if(isInEditMode) return
        val levelIndex = LevelManager.getLevelIndex()
        // The slots show index, index+1 and index+2; at index 0 the first slot is hidden with
        // INVISIBLE, not GONE, so the other two keep their places. For example, index 5 shows 5,
        // 6, 7.
        if(levelIndex == 0){
            findViewById<LinearLayoutCompat>(R.id.llPosition1).visibility = View.INVISIBLE
        }else{
            findViewById<LinearLayoutCompat>(R.id.llPosition1).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvLevelPosition1).text = levelIndex.toString()
        findViewById<TextView>(R.id.tvLevelPosition2).text = (levelIndex+1).toString()
        findViewById<TextView>(R.id.tvLevelPosition3).text = (levelIndex+2).toString()
        // Every refresh hides the tip, including refreshes from taps, so it only reappears through
        // the focus handler below.
        findViewById<TextView>(R.id.tvLevelTypeTip).visibility = View.INVISIBLE
        val levelType = LevelManager.getLevelType()
        // While base levels remain, the difficulty row is removed from layout and the middle
        // marker uses the same background as LEVEL_1.
        if(LevelManager.hasMoreBaseLevels()){
            findViewById<LinearLayoutCompat>(R.id.llLevelType).visibility = View.GONE
            findViewById<TextView>(R.id.tvLevelPosition2).setBackgroundResource(AppR.drawable.ic_checkpoint_2)
        }else {
            findViewById<LinearLayoutCompat>(R.id.llLevelType).visibility = View.VISIBLE
            // Each branch sets a different image for each of the three buttons and a matching
            // middle-marker background; a type outside the three leaves whatever was set before.
            when (levelType) {
                LevelConfigInfo.LEVEL_2 -> {
                    findViewById<RoundedImageView>(R.id.ivLevelType1).setImageResource(AppR.drawable.img_difficulty_1_1)
                    findViewById<RoundedImageView>(R.id.ivLevelType2).setImageResource(AppR.drawable.img_difficulty_2_2)
                    findViewById<RoundedImageView>(R.id.ivLevelType3).setImageResource(AppR.drawable.img_difficulty_3_3)
                    findViewById<TextView>(R.id.tvLevelPosition2).setBackgroundResource(AppR.drawable.ic_checkpoint_3)
                }
                LevelConfigInfo.LEVEL_3 -> {
                    findViewById<RoundedImageView>(R.id.ivLevelType1).setImageResource(AppR.drawable.img_difficulty_1_1)
                    findViewById<RoundedImageView>(R.id.ivLevelType2).setImageResource(AppR.drawable.img_difficulty_2_1)
                    findViewById<RoundedImageView>(R.id.ivLevelType3).setImageResource(AppR.drawable.img_difficulty_3_2)
                    findViewById<TextView>(R.id.tvLevelPosition2).setBackgroundResource(AppR.drawable.ic_checkpoint_red)
                }
                LevelConfigInfo.LEVEL_1 -> {
                    findViewById<RoundedImageView>(R.id.ivLevelType1).setImageResource(AppR.drawable.img_difficulty_1_2)
                    findViewById<RoundedImageView>(R.id.ivLevelType2).setImageResource(AppR.drawable.img_difficulty_2_1)
                    findViewById<RoundedImageView>(R.id.ivLevelType3).setImageResource(AppR.drawable.img_difficulty_3_3)
                    findViewById<TextView>(R.id.tvLevelPosition2).setBackgroundResource(AppR.drawable.ic_checkpoint_2)
                }
            }
            // When the config disallows the tip, it stays hidden and any bounce still running is
            // stopped.
            AppConfigUtil.CAN_SHOW_LEVEL_TYPE_TIP.value().let{
                if(!it) {
                    findViewById<TextView>(R.id.tvLevelTypeTip).visibility = View.INVISIBLE
                    if(translateAnimation.isRunning){
                        translateAnimation.cancel()
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if(hasWindowFocus){
            refresh()
            // The tip only appears together with the difficulty row, that is, once base levels are
            // used up.
            if(!LevelManager.hasMoreBaseLevels()){
                AppConfigUtil.CAN_SHOW_LEVEL_TYPE_TIP.value().let {
                    if(it){
                        findViewById<TextView>(R.id.tvLevelTypeTip).visibility = View.VISIBLE
                        // Alpha is reset to 0 before animating to 1, so every focus gain fades the
                        // tip in from nothing.
                        findViewById<TextView>(R.id.tvLevelTypeTip).alpha = 0f
                        findViewById<TextView>(R.id.tvLevelTypeTip).animate().alpha(1f)
                        // Focus can return while the bounce is still running; cancelling first
                        // lets it be reconfigured and restarted from the start. The end listener
                        // of the last start goes first, or the cancel would fade the tip out again.
                        translateAnimation.removeAllListeners()
                        if(translateAnimation.isRunning){
                            translateAnimation.cancel()
                        }
                        // 520 ms per pass with 30 repeats gives 31 passes, alternating down and
                        // up, for about 16.1 s in total before the end callback runs.
                        translateAnimation.duration = 520
                        translateAnimation.repeatCount = 30
                        translateAnimation.repeatMode = ValueAnimator.REVERSE
                        translateAnimation.interpolator = OvershootInterpolator()
                        // Fades the tip out when the bounce finishes or is cancelled.
                        translateAnimation.onEnd {
                            findViewById<TextView>(R.id.tvLevelTypeTip).animate()?.alpha(0f)
                        }
                        translateAnimation.start()
                    }
                }
            }
        }else{
            // Cancelling also runs the end callback set above, so the tip fades out when the
            // window loses focus.
            translateAnimation.cancel()
        }
    }
}
