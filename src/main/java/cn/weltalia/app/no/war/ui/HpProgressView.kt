/*
 * Shows a row of up to ten heart icons for the player's HP, plus a separate heart icon whose image
 * depends on whether the level is a tutorial. showHearts and refillHp lay out the row from
 * HpManager values and start a repeating timer. Each timer tick posts animateHearts, which flips
 * every visible heart through a shrink-and-grow animation into one image for slots below nowHp and
 * another for the rest. nowHp is the shared counter: loseHp lowers it and saves it to
 * AppConfigUtil, and the delayed animations read it when they run. Window focus stops the timer,
 * and once showHearts has run, focus returning restarts it while the view is visible.
 */
package cn.weltalia.app.no.war.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import app.economy.HpManager
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import com.logic.pop.sudoku.brain.mi.R as AppR

import com.tjbaobao.framework.utils.BaseTimerTask
import com.tjbaobao.framework.utils.Tools
import com.tjbaobao.framework.utils.animOnEnd
import com.tjbaobao.framework.utils.cleanAnimListener

class HpProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Set by showHearts; until then, focus changes leave the timer alone.
     */
    private var started = false

    /**
     * Lazy so the findViewById calls run after init has inflated the layout; index 0 is the first
     * heart, and maxHp and nowHp count slots in this order.
     */
    private val ivHpListLazy = lazy {
        listOf(
            findViewById<AppCompatImageView>(R.id.ivHp1),
            findViewById<AppCompatImageView>(R.id.ivHp2),
            findViewById<AppCompatImageView>(R.id.ivHp3),
            findViewById<AppCompatImageView>(R.id.ivHp4),
            findViewById<AppCompatImageView>(R.id.ivHp5),
            findViewById<AppCompatImageView>(R.id.ivHp6),
            findViewById<AppCompatImageView>(R.id.ivHp7),
            findViewById<AppCompatImageView>(R.id.ivHp8),
            findViewById<AppCompatImageView>(R.id.ivHp9),
            findViewById<AppCompatImageView>(R.id.ivHp10)
        )
    }
    private val ivHPList by ivHpListLazy
    /**
     * Starts from the persisted value; showHearts and refillHp overwrite it from HpManager.
     */
    private var nowHp = AppConfigUtil.HP_NOW_MASTER.value()
    private val timer = HpTimerTask()

    init {
        View.inflate(context, AppR.layout.game_hp_progress_layout, this)
        findViewById<AppCompatImageView>(R.id.ivHp).setOnClickListener {
            if (LevelManager.isTutorialLevel()) {
                Tools.showToast(context.getString(AppR.string.game_hp_protect))
            }
        }
    }

    /**
     * Walks every slot, keeping slot i visible only when i < maxHp, so with maxHp 5, slots 0–4
     * show and slots 5–9 are GONE. Every visible slot gets the same image here, and the first
     * timer tick sets each one by nowHp.
     */
    fun showHearts() {
        started = true
        var maxHp = HpManager.getMaxHp()
        nowHp = HpManager.getHp()
        var i = ivHPList.size - 1
        while (i >= 0) {
            val ivHp = ivHPList[i]
            if (i >= maxHp) {
                ivHp.visibility = GONE
            } else {
                ivHp.visibility = VISIBLE
                ivHp.setImageResource(AppR.drawable.ic_life_4)
            }
            i--
        }
        timer.startTimer(580, 10000)
        // On tutorial levels the side icon and the tip text change, matching loseHp, which returns
        // true there without lowering nowHp.
        if (LevelManager.isTutorialLevel()) {
            findViewById<AppCompatImageView>(R.id.ivHp).setImageResource(AppR.drawable.ic_life_3)
            findViewById<TextView>(R.id.tvNewTip).visibility = VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivHp).setImageResource(AppR.drawable.ic_life_1)
            findViewById<TextView>(R.id.tvNewTip).visibility = INVISIBLE
        }
    }

    fun loseHp(): Boolean {
        if (LevelManager.isTutorialLevel()) {
            return true
        }
        // Returns false once nowHp is 0. Example: nowHp 3 becomes 2, slot 2 (the third heart)
        // animates to the ic_life_4 image, and 2 is saved.
        if (nowHp >= 1) {
            nowHp--
            val ivHp = ivHPList[nowHp]
            playAnim(ivHp, false)
            AppConfigUtil.HP_NOW_MASTER.value = nowHp
            return true
        } else {
            return false
        }
    }

    /**
     * Shrinks the view to zero scale at a linear rate, then swaps the image (ic_life_2 when
     * isLife, else ic_life_4) and grows it back with an overshoot of tension 2.
     */
    fun playAnim(ivHp: ImageView, isLife: Boolean) {
        val aniHidden = ivHp.animate().scaleY(0f).scaleX(0f)
        aniHidden.interpolator = LinearInterpolator()
        aniHidden.animOnEnd {
            if (isLife) {
                ivHp.setImageResource(AppR.drawable.ic_life_2)
            } else {
                ivHp.setImageResource(AppR.drawable.ic_life_4)
            }
            val animShow = ivHp.animate().scaleY(1f).scaleX(1f)
            animShow.interpolator = OvershootInterpolator(2f)
            // animate() returns this view's single animator, which still holds the listener from
            // the shrink step; the call is made on it as the grow step starts.
            animShow.cleanAnimListener()
        }
    }

    /**
     * Staggers the slots 90 ms apart (slot 3 starts at 270 ms) and covers only the first maxHp
     * slots.
     */
    fun animateHearts() {
        val hpCount = HpManager.getMaxHp()
        var i = 0
        while (i < hpCount) {
            val ivHp = ivHPList[i]
            val index = i
            // the current hp is read when the delayed animation runs
            postDelayed({
                    playAnim(ivHp, index < nowHp)
                }, (90 * i).toLong())
            i++
        }
    }


    /**
     * Resets nowHp to the maximum, saves it, and redraws the row like showHearts, but keyed on the
     * new nowHp; it does not set started.
     */
    fun refillHp() {
        nowHp = HpManager.getMaxHp()
        AppConfigUtil.HP_NOW_MASTER.value = nowHp
        var i = ivHPList.size - 1
        while (i >= 0) {
            val ivHp = ivHPList[i]
            if (i >= nowHp) {
                ivHp.visibility = GONE
            } else {
                ivHp.visibility = VISIBLE
                ivHp.setImageResource(AppR.drawable.ic_life_4)
            }
            i--
        }
        timer.startTimer(580, 10000)
    }

    fun stopHpTimer() {
        timer.stopTimer()
    }

    /**
     * run posts to the view so that animateHearts executes on the UI thread, whichever thread the
     * timer calls it from.
     */
    inner class HpTimerTask : BaseTimerTask() {
        override fun run() {
            post {
                animateHearts()
            }
        }
    }

    /**
     * After showHearts, losing focus always stops the timer, and gaining focus restarts it only
     * when this view is VISIBLE.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (started) {
            if (hasFocus) {
                if (visibility == View.VISIBLE) {
                    timer.startTimer(580, 10000)
                }
            } else {
                timer.stopTimer()
            }
        }
    }
}
