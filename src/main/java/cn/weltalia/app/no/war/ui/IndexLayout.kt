/*
 * Builds the home screen from index_layout and routes its taps to an OnIndexListener, dropping
 * taps that Tools.cantOnclik rejects. The begin animation view reports each selected box, which is
 * answered with a short vibration and a sound, and its completion is forwarded to the listener.
 * The top coin count animates from the number currently shown to CoinManager's balance, and a red
 * dot appears when any talent can be upgraded. setSoundPool must be called before any sound plays,
 * because soundPoolPlayer is lateinit and reading it earlier throws.
 */
package cn.weltalia.app.no.war.ui

import app.core.game.base.data.AdState
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.economy.CoinManager
import app.economy.TalentManager
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.canvas.BeginAnimView
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.SoundPoolPlayer
import com.logic.pop.sudoku.brain.mi.R as AppR

import com.ew.nativead.card.NativeAdCardHelper
import com.tjbaobao.framework.utils.Tools
import com.umeng.analytics.MobclickAgent

class IndexLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var soundPoolPlayer: SoundPoolPlayer

    /**
     * Receives the setting, talents and top-coin taps, plus the end of the begin animation; while
     * it is null those events are dropped.
     */
    var listener: OnIndexListener? = null
    /**
     * Kept so that a new coin update can cancel one that is still running.
     */
    private var coinValueAnimation: ValueAnimator? = null

    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    init {
        View.inflate(context, AppR.layout.index_layout, this)
        findViewById<BeginAnimView>(R.id.beginAnimView).onListener = object : BeginAnimView.AnimListener {
            override fun onBoxSelected() {
                vibrateShort()
                // Sound playback runs on a fresh thread, so the animation callback returns without
                // waiting for it.
                object : Thread() {
                    override fun run() {
                        soundPoolPlayer.playSoundWithVolume(AppR.raw.tint_more, 0.5f)
                    }
                }.start()
            }

            override fun onAllSelected() {
                listener?.onBeginAnimFinish()
            }
        }
        findViewById<ConstraintLayout>(R.id.conBuyTopCoin).setOnClickListener(
            ClickGuardListener())
        findViewById<AppCompatImageView>(R.id.ivIndexSetting).setOnClickListener { v ->
                if (Tools.cantOnclik()) {
                    return@setOnClickListener
                }
                listener?.onClick(v)

        }
        findViewById<AppCompatImageView>(R.id.ivIndexGame).setOnClickListener {
            if (Tools.cantOnclik()) {
                return@setOnClickListener
            }

            NativeAdCardHelper.show(context)
        }
        findViewById<TextView>(R.id.ivTalents).setOnClickListener { v ->
            if (Tools.cantOnclik()) {
                return@setOnClickListener
            }
            listener?.onClick(v)
        }
        findViewById<OffLineCoinView>(R.id.offLineCoinView).setOnClickListener {
            // A true result from receive plays the reward sound and refreshes the coin counter; a
            // false result does nothing.
            if (findViewById<OffLineCoinView>(R.id.offLineCoinView).receive()) {
                soundPoolPlayer.playSound(AppR.raw.reward)
                updateCoin()
            }
        }
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivIndexSetting), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivIndexGame), false)
        updateEnergy()
        updateCoin()
    }

    /**
     * Recovers the starting number from the shown text: "12k" becomes 12000 and "350" stays 350.
     * Text that fails to parse, such as "1.5k", leaves the start at 0, so the count animates up
     * from zero.
     */
    private fun setTextByAnim(tvCoin: TextView) {
        var oldCoin = 0
        try {
            if (tvCoin.text.contains("k")) {
                oldCoin =
                    tvCoin.text.toString().replace("k", "").toInt() * 1000
            } else {
                oldCoin = tvCoin.text.toString().toInt()
            }
        } catch (_: Exception) {
        }
        // Cancelling first keeps two animators from writing the same TextView.
        coinValueAnimation?.cancel()
        coinValueAnimation = ValueAnimator.ofInt(oldCoin, CoinManager.getCoin().toInt())
        // Runs for 128 ms, from the old value to the current balance.
        coinValueAnimation!!.duration = 128
        coinValueAnimation!!.addUpdateListener(CoinTextUpdater(tvCoin))
        coinValueAnimation!!.start()
    }

    // 定义一个静态内部类来实现 AnimatorUpdateListener
    class CoinTextUpdater(private val textView: TextView) : ValueAnimator.AnimatorUpdateListener {
        /**
         * Each frame passes the animated Int through CoinManager.format before showing it.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            textView.text = CoinManager.format((animation.animatedValue as Int).toLong())
        }
    }

    /**
     * Used by conBuyTopCoin; a null view, or a tap that Tools.cantOnclik rejects, is dropped
     * before the listener sees it.
     */
    private inner class ClickGuardListener : OnClickListener {
        override fun onClick(v: View?) {
            if (Tools.cantOnclik()) {
                return
            }
            listener?.onClick(v ?: return)
        }
    }

    /**
     * Only an AnimationDrawable is started; any other drawable is left as it is.
     */
    private fun startFrameAnim(iv: ImageView) {
        val drawable = iv.drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private fun updateEnergy() {

    }

    /**
     * Does nothing when the shake setting is off or the device has no vibrator. From API 26 it
     * uses a one-shot effect; earlier versions use a pattern of a 0 ms delay, then millis on, with
     * -1 meaning no repeat.
     */
    private fun vibrate(millis: Long, amplitude: Int) {
        val canShock = AppConfigUtil.SETTING_SHOCK_SWITCH.value()
        if (canShock && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(millis, amplitude)
                vibrator.vibrate(effect)
            } else {
                vibrator.vibrate(longArrayOf(0, millis), -1)
            }
        }
    }
    /**
     * Vibrates for 10 ms at amplitude -1, the value of VibrationEffect.DEFAULT_AMPLITUDE.
     */
    private fun vibrateShort(){
        vibrate(10,-1)
    }
    /**
     * Analytics resume and pause follow window focus. The ad entry is hidden while the app is
     * ad-free, while NativeAdCardHelper reports no ad, or while ads are hidden; INVISIBLE keeps
     * its layout space.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            MobclickAgent.onResume(context)
            if (AdState.adFree || !NativeAdCardHelper.hasAd(context) || AdState.adHidden) {
                findViewById<AppCompatImageView>(R.id.ivIndexGame).visibility = INVISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.ivIndexGame).visibility = VISIBLE
            }
        } else {
            MobclickAgent.onPause(context)
        }
    }

    fun setSoundPool(soundPool: SoundPoolPlayer) {
        this.soundPoolPlayer = soundPool
    }

    /**
     * Restarts the begin animation and refreshes the coin text, so it animates toward the current
     * balance.
     */
    fun startBeginAnim() {
        findViewById<BeginAnimView>(R.id.beginAnimView).reStart()
        updateCoin()
    }

    fun stopBeginAnim() {
        findViewById<BeginAnimView>(R.id.beginAnimView).cancel()
    }

    interface OnIndexListener {
        fun onClick(view: View)
        fun onBeginAnimFinish()
    }

    /**
     * Called from the offline coin tap, from startBeginAnim and from outside; each call
     * re-evaluates the red dot through TalentManager.canUpgradeAny.
     */
    fun updateCoin() {
        val tvTopCoin = findViewById<TextView>(R.id.tvTopCoin)
        setTextByAnim(tvTopCoin)
        if (TalentManager.canUpgradeAny()) {
            findViewById<AppCompatImageView>(R.id.ivRedDot).visibility = VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivRedDot).visibility = INVISIBLE
        }
    }

}
