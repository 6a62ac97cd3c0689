/*
 * Hosts the number-match game screen: it inflates the game layout, wires its buttons to tool
 * handlers, and listens to the inner GameView through GameViewListener to play sounds, refresh the
 * score, level and target labels, and record best scores. Tips and extra rows are spent through
 * GameProgress and the view's config, and a rewarded ad refills tips to three once they run out. A
 * tutorial hand, driven by the shared pulseAnimator and the handVisible flag, walks the player
 * from the tip button to the add-number button when no moves remain and a hint is pending. When a
 * game ends, the score is uploaded, an interstitial may run, and a result or month-progress dialog
 * offers home or replay. Home is reached by clicking the pause button, which forwards to the
 * GameLayoutListener.
 */
package com.app.brain.num.match.layout

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import data.DotStore
import data.GameProgress
import data.TapGuard

import com.app.ad.info.AdInfo
import com.app.brain.num.match.NumberMatchActivity
import com.app.brain.num.match.canvas.GameView
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.utils.CalendarInfo
import com.app.brain.num.match.utils.SoundPoolPlayer

import io.paperdb.Book
import io.paperdb.Paper

import debug.DebugSettings

import java.util.Locale

import ads.AdManager

import analytics.Analytics

import util.Logger
import util.ScreenUtil

import res.LayoutRes
import res.SoundRes
import res.StringRes

import databinding.GameLayoutBinding

import dialogs.AllCompleteDialog
import dialogs.LevelProgressDialog
import dialogs.RatingDialog
import dialogs.ResultDialog

import anim.SimpleAnimatorListener

class GameLayout : ConstraintLayout {
    private val viewBinding: GameLayoutBinding
    /**
     * Paper book that holds the saved GameArchiveInfo records, keyed by config name (calendar
     * levels use the day's dateString). Replay and home flows delete entries from it, and
     * showCalendarProgress reads it.
     */
    private val book: Book = Paper.book("game_config")

    /**
     * Main-thread handler: rewarded-ad callbacks are posted through it before touching views, and
     * the status-bar margin is deferred through it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One animator shared by moveHandTo, startPulse and onAddNumberClick. Every user cancels it
     * and strips its listeners first, so at most one pulse runs on the hand at a time.
     */
    private val pulseAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f, 0.8f, 1f)

    /**
     * True while the tutorial hand is on screen. While it is set, tip use is free and the hand is
     * moved on to the add-number button; adding a row clears it.
     */
    private var handVisible = false

    /**
     * Must be set through setSoundPoolPlayer before any click or game callback, or the lateinit
     * access throws.
     */
    private lateinit var mSoundPoolPlayer: SoundPoolPlayer

    fun setSoundPoolPlayer(soundPoolPlayer: SoundPoolPlayer) {
        mSoundPoolPlayer = soundPoolPlayer
    }

    private fun onTipClick(context: Context, v: View) {
        if(TapGuard.isBlocked()) return

        val config = viewBinding.gameView.config
        val tip = GameProgress.tipCount()
        // Out-of-tips branch, skipped during the tutorial. Debug builds refill directly; otherwise
        // a rewarded ad is offered, and only a completed reward restores three tips.
        if (tip <= 0 && !handVisible) {
            if (DebugSettings.isEnabled()) {
                GameProgress.setTipCount(3)
                viewBinding.btTip.text = "3"
            } else {
                val showed = AdManager.showRewardedAd(context, "tip") { _, rewarded ->
                    handler.post {
                        if(rewarded) {
                            GameProgress.setTipCount(3)
                            viewBinding.btTip.text = "3"
                            Analytics.logEvent("nm_tools_tip", mapOf("mode" to mode+"_success", "level" to config.level))
                        } else {
                            Analytics.logEvent("nm_tools_tip", mapOf("mode" to mode+"_not_rewarded", "level" to config.level))
                        }
                    }
                }

                // showRewardedAd returned false, so no ad opened and the callback will not give a
                // reward; the player is told no ad is available.
                if (!showed) {
                    Toast.makeText(context, context.getString(StringRes.NO_AD), Toast.LENGTH_SHORT).show()
                    Analytics.logEvent("nm_tools_tip", mapOf("mode" to mode+"_fail", "level_fail" to config.level))
                }
            }
        } else if (viewBinding.gameView.hasNoTip()) {
            // The count is only written back when a hint was actually shown and the tutorial is
            // not running. Example: with 1 tip left the stored count becomes 0 and the label
            // switches to "AD".
            val newTip = tip - 1
            val hasShow = viewBinding.gameView.showHint()
            mSoundPoolPlayer.play(
                if (hasShow) {
                    if (!handVisible) {
                        GameProgress.setTipCount(newTip)
                        viewBinding.btTip.text = if(newTip == 0) "AD" else "$newTip"
                    }
                    SoundRes.TIP
                } else {
                    // No hint could be shown, so the add-number button shakes to steer the player
                    // toward adding a row.
                    playShake(viewBinding.btAddNumber)
                    SoundRes.ERROR
                }
            )
        }

        // During the tutorial, after the tip is used the overlay appears and the hand moves to the
        // centre of the add-number button.
        if(handVisible) {
            viewBinding.overlay.visibility = VISIBLE
            val p = getScreenPosition(viewBinding.btAddNumber)
            p.offset(viewBinding.btAddNumber.width / 2f, viewBinding.btAddNumber.height / 2f)

            moveHandTo(p) {}
        }
    }

    private fun onHintClick(v: View) {
        mSoundPoolPlayer.play(SoundRes.CLICK)

        listener?.onHint()
    }

    /**
     * Reduces the config name to the mode tag used in analytics and ranking: "main" for
     * "main_thread", "calendar" for any other name.
     */
    val mode:String get() = if (viewBinding.gameView.config.name=="main_thread") "main" else "calendar"

    private fun onAddNumberClick(v: View) {
        val config = viewBinding.gameView.config
        // Nothing happens when no rows are left or when addRow reports that no row was added.
        if (config.addNumber > 0) {
            if (viewBinding.gameView.addRow()) {
                viewBinding.gameView.saveProgress(true)

                mSoundPoolPlayer.play(SoundRes.TOOL_USE)

                // The label is read back after addRow, so it shows whatever count addRow left in
                // the config.
                viewBinding.btAddNumber.text = config.addNumber.toString()

                mSoundPoolPlayer.play(SoundRes.ADD_NUMBER)

                // Adding a row is the last tutorial step, so the pulse is stopped and the hand and
                // overlay are removed.
                if(handVisible) {
                    handVisible = false

                    pulseAnimator.cancel()
                    pulseAnimator.removeAllListeners()
                    pulseAnimator.removeAllUpdateListeners()

                    viewBinding.overlay.visibility = GONE
                    viewBinding.ivGameHand.visibility = GONE
                }
            }
        }
    }

    private fun onPauseClick(v: View) {
        listener?.onPauseRequested()
    }

    /**
     * Fills a two-element array with the view's top-left corner in screen pixels, x first.
     */
    fun getScreenLocation(v: View): IntArray {
        return IntArray(2).also { v.getLocationOnScreen(it) }
    }

    fun getScreenPosition(v:View):PointF {
        val pos = getScreenLocation(v)
        return PointF(pos[0].toFloat(), pos[1].toFloat())
    }

    /**
     * Hides the screen and saves the current board, so leaving through fadeOutAndRun always
     * persists progress.
     */
    fun hideView() {
        this.visibility = View.GONE
        viewBinding.gameView.saveProgress(true)
    }

    private fun onRankingClick(context: Context, view: View) {
        mSoundPoolPlayer.play(SoundRes.CLICK)
        // Opening the ranking clears its badge both in the store and on the button.
        DotStore.clearDot("nm_ranking")
        viewBinding.btRanking.showDot = false

        RankingDialog(context)
            .showRanking(mode)
    }

    /**
     * 刷新目标面板显示状态。
     *
     * 有目标分时显示目标分；否则显示历史最高分，最高分不大于 0 时隐藏目标面板。
     */
    fun updateTargetDisplay(config:GameArchiveInfo) {
        if(config.targetScore > 0) {
            viewBinding.tvTargetLabel.text  = context.getString(StringRes.TARGET_SCORE)
            viewBinding.tvTargetValue.text  = config.targetScore.toString()
        } else {
            val best = GameProgress.getBestScore()
            if(best <= 0) {
                viewBinding.targetPanel.visibility = View.GONE
                return
            } else {
                viewBinding.tvTargetValue.text  = best.toString()
                viewBinding.tvTargetLabel.text  = context.getString(StringRes.TARGET_COUNT)
            }
        }

        // Only reached when the panel has something to show; it is made visible again in case an
        // earlier call hid it.
        viewBinding.targetPanel.visibility = View.VISIBLE
    }

    /**
     * Puts the pause button below the status bar. setMargins replaces all four margins, so left,
     * right and bottom become zero.
     */
    private fun applyStatusBarMargin() {
        val params = viewBinding.btPause.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, ScreenUtil.statusBarHeight(), 0, 0)
        viewBinding.btPause.layoutParams = params
    }


    fun showWithFade() {
        showView()
        viewBinding.gameView.alpha = 0f
        // A ViewPropertyAnimator keeps its listener between animations. Setting an empty one stops
        // the hide-and-run listener left by fadeOutAndRun from firing again when this fade-in
        // ends.
        viewBinding.gameView.animate().alpha(1f).setListener(object : SimpleAnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {}
        }).setDuration(280).start()

        viewBinding.fadeView.alpha = 0f
        viewBinding.fadeView.animate().alpha(1f)
    }

    /**
     * Notifies the host, fades the board out over 280 ms, and only when the fade ends hides the
     * view, saves progress and runs action.
     */
    fun fadeOutAndRun(action: () -> Unit) {
        listener?.onHideStart()

        viewBinding.gameView.animate().alpha(0f).setDuration(280)
            .setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    hideView()
                    action()
                }
            }).start()

        viewBinding.fadeView.animate().alpha(0f)
    }

    /**
     * Slides the hand image to position over 280 ms using translation, then starts the pulse.
     * Cancelling the running pulse first triggers its end callback, so the previous action runs
     * before its listeners are removed.
     */
    fun moveHandTo(position: PointF, action: () -> Unit) {
        pulseAnimator.cancel()
        pulseAnimator.removeAllListeners()

        viewBinding.ivGameHand.animate()
            .translationX(position.x)
            .translationY(position.y)
            .setDuration(280)
            .setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    startPulse(viewBinding.ivGameHand) {
                        action()
                    }

                    // 仅用于触发结束回调一次，避免残留监听
                    viewBinding.ivGameHand.animate().setListener(null)
                }
            })
    }

    /**
     * 脉冲效果
     */
    fun startPulse(v: View, action: () -> Unit) {
        // Listeners are cleared first so repeated calls do not stack scale updates or end
        // callbacks.
        pulseAnimator.removeAllUpdateListeners()
        pulseAnimator.removeAllListeners()

        // Each 1800 ms cycle scales 1 → 0.8 → 1 → 0.8 → 1, two dips per cycle. It repeats forever,
        // so action runs only once the animator is cancelled or ended elsewhere.
        pulseAnimator.setDuration(1800)
        pulseAnimator.repeatCount = ValueAnimator.INFINITE
        pulseAnimator.addUpdateListener { a ->
            applyScaleUpdate(v, a)
        }
        pulseAnimator.addListener(object : SimpleAnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                action()
            }
        })
        pulseAnimator.start()
    }

    private fun applyScaleUpdate(v: View, a: ValueAnimator) {
        v.scaleX = a.animatedValue as Float
        v.scaleY = a.animatedValue as Float
    }

    /**
     * 震动
     */
    fun playShake(v: View) {
        // A fresh animator is made on each call. The view moves 20 px right, 20 px left, right
        // again, then back to 0 over 680 ms, so it always ends where it started.
        ValueAnimator.ofFloat(0f, 20f, -20f, 20f, 0f).apply {
            duration = 680
            addUpdateListener { a -> applyShakeUpdate(v, a) }
        }.start()
    }

    private fun applyShakeUpdate(v: View, a: ValueAnimator) {
        v.translationX = a.animatedValue as Float
    }


    fun showView() {
        visibility = VISIBLE
        listener?.onShow()
    }

    /**
     * loadConfig must run first, because every label below is read from the config it loads. A
     * stored tip count of 0 is shown as "AD" to signal that the next tip costs a rewarded ad.
     */
    fun startGame(name:String) {
        viewBinding.gameView.loadConfig(name)

        viewBinding.tvScore.text = viewBinding.gameView.config.score.toString()

        val config = viewBinding.gameView.config
        viewBinding.tvLevel.text = config.level.toString()

        //更新目标显示
        updateTargetDisplay(config)

        viewBinding.btAddNumber.text = config.addNumber.toString()

        val tip = GameProgress.tipCount()
        if(tip == 0) {
            viewBinding.btTip.text = "AD"
        } else {
            viewBinding.btTip.text = "$tip"
        }

        Analytics.logEvent("nm_start_game", mapOf("mode" to mode))
    }

    /**
     * Receives GameView events and maps them to sounds, label updates, progress counters,
     * analytics and end-of-game dialogs. It is an inner class, so it uses the layout's binding,
     * book and sound player.
     */
    inner class GameViewListener: GameView.GameListener {
        override fun onMatched() {
            mSoundPoolPlayer.play(SoundRes.MATCH)
        }

        override fun onRowCleared() {
            mSoundPoolPlayer.playWithVolume(SoundRes.ERROR, .1f)
        }

        override fun onMismatch() {
            mSoundPoolPlayer.playWithVolume(SoundRes.MISMATCH, .5f)
        }

        /**
         * 进入下一关
         */
        override fun onLevelChanged(level: Int) {
            mSoundPoolPlayer.play(SoundRes.SUCCESS)

            val config = viewBinding.gameView.config

            //更新关卡
            viewBinding.tvLevel.text = "${config.level}"

            viewBinding.levelPanel.levelUp()

            viewBinding.btAddNumber.text = "${config.addNumber}"

            //关卡提示
            viewBinding.tvLevelIntro.alpha = 1f
            // LEVEL_INTRO_TITLE is treated as a format string with one slot for the level number.
            // The banner is shown at full opacity, then after 1200 ms it fades out over 800 ms.
            viewBinding.tvLevelIntro.text = String.format(Locale.getDefault(), context.getString(StringRes.LEVEL_INTRO_TITLE), config.level)
            viewBinding.tvLevelIntro.animate().alpha(0f).setStartDelay(1200).setDuration(800)
                .setListener(object : SimpleAnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {}
                }).start()

            // The progress counter advanced and the analytics key both depend on the mode: main
            // levels report level_main, calendar levels report level_calendar.
            val info = if(config.name=="main_thread") {
                GameProgress.nextMainLevel()
                mapOf("mode" to mode, "level_main" to level)
            } else {
                GameProgress.nextCalendarLevel()
                mapOf("mode" to mode, "level_calendar" to level)
            }
            Analytics.logEvent("nm_level_next", info)

            if(AdManager.shouldShowRating(context)) {
                RatingDialog(context).show()
            }
        }

        override fun onNoMoves() {
            // The hint-pending flag is cleared immediately, so the tutorial starts at most once
            // per flag set.
            if(GameProgress.isHintPending()) {
                GameProgress.setHintPending(false)

                handVisible = true

                //开始play
                val p = getScreenPosition(viewBinding.btTip)
                // Centre of the tip button. Example: a button at (100, 400) sized 80×60 gives
                // (140, 430). The hand is placed there at once, so moveHandTo has no distance to
                // travel and just starts the pulse.
                p.offset(viewBinding.btTip.width / 2f, viewBinding.btTip.height / 2f)
                viewBinding.ivGameHand.setTranslationX(p.x)
                viewBinding.ivGameHand.setTranslationY(p.y)
                this@GameLayout.moveHandTo(p) {

                }
                viewBinding.ivGameHand.visibility = View.VISIBLE
            }
        }

        override fun onScoreGained(score: Int, x: Float, y: Float) {
            viewBinding.pairScoreView.showScore(score, x, y)

            val config = viewBinding.gameView.config

            //更新分数
            val totalScore = config.score
            viewBinding.tvScore.text = "$totalScore"

            //更新最高分
            val bestScore = GameProgress.getBestScore()
            // Each record (overall, daily, weekly, monthly) is saved only when the running total
            // strictly exceeds it, so ties leave the stored value unchanged.
            if (totalScore > bestScore) {
                GameProgress.setBestScore(totalScore)
            }

            //更新每日最高分
            val dayScore = GameProgress.dailyBest(totalScore)
            if (totalScore > dayScore) {
                GameProgress.saveDailyBest(totalScore)
            }

            val weekScore = GameProgress.weeklyBest(totalScore)
            if (totalScore > weekScore) {
                GameProgress.saveWeeklyBest(totalScore)
            }

            val monthScore = GameProgress.monthlyBest(totalScore)
            if (totalScore > monthScore) {
                GameProgress.saveMonthlyBest(totalScore)
            }

            //实时刷新目标面板（若挑战目标是最高分，则同步更新显示）
            updateTargetDisplay(viewBinding.gameView.config)

            val date = CalendarInfo.getInfo()
            // The score tip appears at most once per calendar day. The && skips tipChecker when
            // today's date is already stored, and saving persists the new date so a restart does
            // not repeat the tip.
            if(config.scoreTipDate !=date.dateString && viewBinding.tipChecker.showScore(totalScore)) {
                config.scoreTipDate = date.dateString

                //保存一次
                viewBinding.gameView.saveProgress(true)
            }
        }

        override fun onFail() {
            val config = viewBinding.gameView.config
            // A failed game advances the same level counters as a passed one, then logs the fail
            // with the final score.
            val map = if(config.name=="main_thread") {
                GameProgress.nextMainLevel()
                mapOf("mode" to mode, "score_main" to config.score)
            } else {
                GameProgress.nextCalendarLevel()
                mapOf("mode" to mode, "score_calendar" to config.score)
            }
            Analytics.logEvent("nm_level_fail", map)

            uploadScoreThenNext()
        }

        override fun onCellSelected() {
            mSoundPoolPlayer.play(SoundRes.SELECT)
        }

        fun uploadScoreThenNext() {
            val config = viewBinding.gameView.config

            //上传
            RankingDialog.uploadScore(mode, config.score)

            // The result dialog waits until the interstitial closes, or appears at once if no ad
            // was shown. Main mode gets the score summary; calendar mode gets the month's
            // progress.
            runAfterAd {
                if(config.name=="main_thread") {
                    showWinDialog(config)
                } else {
                    showCalendarProgress(config)
                }
            }
        }

        /**
         * 显示日历章节进度
         */
        fun showCalendarProgress(config: GameArchiveInfo) {
            //获取整月的日期
            val list = CalendarInfo.getInfo(
                config.name.substring(0, 4).toInt(), config.name.substring(5, 7).toInt()
            ).days
            // Year and month come from the first four characters and characters 5–6 of the config
            // name. A day counts only if its archive exists in the book and reports isComplete.
            var completeDays = 0
            for(day in list) {
                val name = day.dateString
                if(book.contains(name)) {
                    val info = book.read<GameArchiveInfo>(name)
                    if(info?.isComplete==true) {
                        completeDays++
                    }
                }
            }

            Logger.debug("day:${list.size}/${completeDays}")

            // Every day of the month is complete, so the trophy dialog is shown. Dismissing it
            // returns home by simulating a pause-button click.
            if(list.size == completeDays) {
                mSoundPoolPlayer.play(SoundRes.SUCCESS)

                AllCompleteDialog(context)
                    .withDismissListener {
                        Analytics.logEvent("nm_return_home", mapOf("mode" to "trophy"))
                        viewBinding.btPause.callOnClick()
                    }.show()

            } else {
                // Float division, so a zero targetScore gives Infinity, or NaN when the score is
                // also zero, instead of throwing. A ratio of at least 1 also plays the success
                // sound.
                val p = config.score.toFloat() / config.targetScore
                LevelProgressDialog(context)
                    .setProgress(p)
                    .withListener(object : LevelProgressDialog.Listener {
                        override fun onHome() {
                            Analytics.logEvent("nm_return_home", mapOf("mode" to mode))
                            viewBinding.btPause.callOnClick()
                        }

                        override fun onReplay() {
                            Analytics.logEvent("nm_replay", mapOf("mode" to mode, "level" to config.level))

                            // The level's saved archive is removed from the book before the
                            // interstitial and the restart.
                            book.delete(config.name)
                            runAfterAd {
                                mSoundPoolPlayer.play(SoundRes.CLICK)
                                this@GameLayout.startGame(config.name)
                            }
                        }
                    }).show()

                if(p >= 1f) {
                    mSoundPoolPlayer.play(SoundRes.SUCCESS)
                }
            }
        }

        fun runAfterAd(action: () -> Unit) {
            // showInterstitial returns false when no ad is shown, and the action then runs right
            // away. Otherwise it runs from the ad's close callback through runAfterAdClose.
            if (!AdManager.showInterstitial(context, NumberMatchActivity.mSceneInfo,) { clickAd ->
                    runAfterAdClose(action, clickAd)
                }) {
                action()
            }
        }
        fun runAfterAdClose(action: () -> Unit, clickAd: AdInfo) {
            action()
        }

        /**
         * 显示主线 通关结果
         */
        fun showWinDialog(config: GameArchiveInfo) {
            // onScoreGained has already stored any new best, so equality here means this game set
            // or tied the best score.
            val isBestScore = config.score==GameProgress.getBestScore()
            ResultDialog(context)
                .configure(isBestScore, config.score, config.gameInfoList)
                .withListener(object : ResultDialog.Listener {
                    override fun onHome() {
                        Analytics.logEvent("nm_return_home", mapOf("mode" to mode))

                        // Both exits delete the saved archive, so the main level does not resume
                        // the finished board.
                        book.delete(config.name)
                        runAfterAd {
                            viewBinding.btPause.callOnClick()
                        }
                    }

                    override fun onReplay() {
                        Analytics.logEvent("nm_replay", mapOf("mode" to mode, "level" to config.level))

                        book.delete(config.name)
                        runAfterAd {
                            mSoundPoolPlayer.play(SoundRes.CLICK)
                            this@GameLayout.startGame(config.name)
                        }
                    }
                }).show()

            if(isBestScore) {
                mSoundPoolPlayer.play(SoundRes.SUCCESS)
            }
        }
    }

    private fun onGameToolsClick(v: View) {
        // Debug builds only: ends the current game at once, which leads to GameView's end-of-game
        // callbacks.
        if(DebugSettings.isEnabled()) {
            viewBinding.gameView.forceGameOver()
        }
    }

    /**
     * There is no context-only constructor, so the view is built from XML or with explicit
     * attributes; defStyleAttr defaults to 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout is inflated into this view before binding, because bind looks up the child
        // views already attached.
        inflate(context, LayoutRes.GAME_LAYOUT, this)

        viewBinding = GameLayoutBinding.bind(this)

        viewBinding.btAddNumber.setOnClickListener { v -> onAddNumberClick(v) }
        viewBinding.btTip.setOnClickListener { v -> onTipClick(context, v) }
        viewBinding.btPause.setOnClickListener { v -> onPauseClick(v) }
        viewBinding.btHint.setOnClickListener { v -> onHintClick(v) }
        viewBinding.btRanking.setOnClickListener { v -> onRankingClick(context, v) }

        viewBinding.gameView.setOnGameViewListener(GameViewListener())

        viewBinding.btRanking.showDot = DotStore.isDotShown("nm_ranking")
        viewBinding.btGameTools.setOnClickListener { v -> onGameToolsClick(v) }

        // Posted so the margin is applied on a later main-thread pass instead of during
        // construction.
        handler.post {
            applyStatusBarMargin()
        }
    }

    /**
     * Every callback is invoked with ?., so events are silently dropped until setOnGameListener is
     * called.
     */
    private var listener: GameLayoutListener? = null
    interface GameLayoutListener {
        fun onPauseRequested()
        fun onHint()
        fun onHideStart()
        fun onShow()
    }

    fun setOnGameListener(listener: GameLayoutListener) {
        this.listener = listener
    }
}
