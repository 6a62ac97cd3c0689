/*
 * Main menu view that wires its buttons and the calendar card to an OnIndexListener, playing a
 * click sound before each forward. Saved state comes from the "game_config" Paper book: the play
 * button shows only while a "main_thread" entry exists, and the archive badge only while
 * ArchiveStore reports entries. animateOut/animateIn fade and shift the panels vertically, while
 * slideOut/slideIn move them off and back horizontally. Each hiding transition ends in hide(), and
 * each showing one first calls refreshState() to make the view visible again. setSoundPoolPlayer
 * must be called before any click, since every click path plays through that lateinit player.
 */
package com.app.brain.num.match.layout

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import store.ArchiveStore
import com.app.brain.num.match.ui.CalendarPluginLayout
import com.app.brain.num.match.utils.SoundPoolPlayer
import io.paperdb.Paper
import util.ScreenUtil
import res.LayoutRes
import res.SoundRes
import res.StringRes
import databinding.IndexLayoutBinding
import anim.SimpleAnimatorListener

/**
 * 首页 / 主菜单
 * 负责展示游戏入口、日历插件、徽章等 UI 元素，
 * 并通过回调通知外层执行实际的「开始游戏」等操作。
 */
class IndexLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** 首页交互回调接口 */
    interface OnIndexListener {
        /** 用户请求开始游戏（从日历插件或主按钮发起） */
        fun onStartGame(configName: String)
        /** 用户点击菜单 / 列表按钮 */
        fun onMenuRequested()
    }

    /**
     * Same book name as CalendarPluginLayout, which keys it by date strings; here only the
     * "main_thread" key is read or deleted.
     */
    private val configBook = Paper.book("game_config")
    private var indexListener: OnIndexListener? = null
    private lateinit var soundPoolPlayer: SoundPoolPlayer
    /**
     * The layout is inflated into this view and bound once; every child reference below goes
     * through this binding.
     */
    private val binding = IndexLayoutBinding.bind(inflate(context, LayoutRes.indexLayout, this))
    private val handler = Handler(Looper.getMainLooper())

    init {
        binding.playButton.setOnClickListener(::onPlayClick)
        binding.restartButton.setOnClickListener(::onRestartClick)
        binding.menuButton.setOnClickListener(::onMenuClick)
        binding.soundButton.setOnClickListener(::onSoundClick)
        // Calendar card clicks come back through CalendarPluginForwarder, which adds the click
        // sound and passes the card's date key on as the config name.
        binding.calendarPlugin.setOnCalendarPluginListener(CalendarPluginForwarder())
        refreshState()
        // Posted rather than called directly, so the margin is set only after construction has
        // finished, on a later pass of the main looper.
        handler.post(::applyTopMargin)
    }

    /** 日历插件事件转发，将 plugin 的回调中转为本层统一回调 */
    inner class CalendarPluginForwarder : CalendarPluginLayout.CalendarPluginListener {
        override fun onStartGame(configName: String) {
            soundPoolPlayer.play(SoundRes.click)
            indexListener?.onStartGame(configName)
        }
    }

    /** 首页按钮点击逻辑 */
    fun onPlayClick(view: View) {
        soundPoolPlayer.play(SoundRes.click)
        // Continues the main line; this button is only visible while a "main_thread" entry exists
        // (see refreshState).
        indexListener?.onStartGame("main_thread")
    }

    /** 删除主线继续数据，发起新游戏 */
    fun onRestartClick(view: View) {
        soundPoolPlayer.play(SoundRes.click)
        // Deleting before notifying means the listener, when it looks up "main_thread", finds no
        // saved entry.
        configBook.delete("main_thread")
        indexListener?.onStartGame("main_thread")
    }

    /** 菜单（列表）按钮点击 */
    fun onMenuClick(view: View) {
        soundPoolPlayer.play(SoundRes.click)
        indexListener?.onMenuRequested()
    }

    /** 音效按钮点击 */
    fun onSoundClick(view: View) {
        soundPoolPlayer.play(SoundRes.click)
    }

    /** 根据状态栏高度动态给菜单按钮加上顶部边距 */
    fun applyTopMargin() {
        (binding.menuButton.layoutParams as ConstraintLayout.LayoutParams)
            .setMargins(0, ScreenUtil.statusBarHeight(), 0, 0)
    }

    fun hide() {
        // GONE rather than INVISIBLE; only refreshState() sets it VISIBLE again, which is why
        // animateIn and slideIn call that first.
        visibility = GONE
    }

    // ==================== 动画相关 ====================

    /** 隐藏时的退场动画：各元素移出并淡出，结束后隐藏 */
    fun animateOut() {
        // Alpha-only animations without start() still begin on the next frame, as
        // ViewPropertyAnimator starts pending animations by itself.
        binding.soundButton.animate().alpha(0f)
        binding.menuButton.animate().alpha(0f)
        binding.topPanel.animate()
            .translationY(-300f)
            .alpha(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .setDuration(280)
            .start()
        binding.calendarPlugin.animate()
            .translationY(-300f)
            .alpha(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .setDuration(280)
            .start()
        // Moves down by 30% of this view's height, e.g. 600 px for a 2000 px tall view, starting
        // 80 ms after the top parts.
        binding.bottomPanel.animate()
            .translationY(height * 0.3f)
            .setStartDelay(80)
            .alpha(0f)
            .setDuration(280)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        // Scaling to 1 leaves the size unchanged when it is already 1, so this animation serves to
        // run hide() when it ends. ViewPropertyAnimator keeps this listener for later animations
        // on the same view, which is why animateIn, slideOut and slideIn replace or clear it.
        binding.root.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    hide()
                }
            })
            .start()
        // The badge is faded only when refreshState left it shown; a GONE badge is not animated.
        if (binding.archiveBadge.visibility == VISIBLE) {
            binding.archiveBadge.animate().alpha(0f)
        }
    }

    /** 显示时的入场动画（与 animateOut 相反方向） */
    fun animateIn() {
        // Runs first so the view is VISIBLE again after hide(), and so the play button, calendar
        // card and badge show current saved data before they fade in.
        refreshState()
        binding.menuButton.animate().alpha(1f)
        binding.soundButton.animate().alpha(1f)
        binding.topPanel.animate()
            .translationY(0f)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .setDuration(280)
            .start()
        binding.calendarPlugin.animate()
            .translationY(0f)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .setDuration(280)
            .start()
        binding.bottomPanel.animate()
            .translationY(0f)
            .setStartDelay(80)
            .setDuration(280)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        // Replaces the hide() listener left by animateOut; without this, the end of the entry
        // animation would hide the view again.
        binding.root.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setListener(ShowAnimatorListener())
            .start()
        if (binding.archiveBadge.visibility == VISIBLE) {
            binding.archiveBadge.animate().alpha(1f)
        }
    }

    /** 刷新首页的可见状态与数据展示 */
    fun refreshState() {
        visibility = VISIBLE
        // INVISIBLE keeps the button's space in the layout while no main-line save exists.
        binding.playButton.visibility =
            if (configBook.contains("main_thread")) VISIBLE else INVISIBLE
        binding.calendarPlugin.refresh()
        // 徽章：计数大于 0 时显示并填充文字
        val archiveCount = ArchiveStore.count()
        // Example: with 3 archive entries the badge is shown and filled from the format string and
        // ArchiveStore.lastLevel(); with 0 it is GONE.
        if (archiveCount > 0) {
            binding.archiveBadge.setVisibility(VISIBLE)
            binding.archiveBadgeText.setText(context.getString(StringRes.archiveFormat, ArchiveStore.lastLevel()))
        } else {
            binding.archiveBadge.setVisibility(GONE)
        }
    }

    /** 整体向左滑出，结束后隐藏 */
    fun slideOut() {
        // The listener is cleared before the cancel, so no listener from an earlier transition
        // reacts to it.
        binding.root.animate().setListener(null)
        binding.root.animate().cancel()
        binding.topPanel.animate().cancel()
        binding.bottomPanel.animate().cancel()
        binding.calendarPlugin.animate().cancel()
        // translationXBy is relative: each panel moves a further -width from where it is, e.g.
        // -1080 px on a 1080 px wide view, while the root goes to an absolute -width; slideIn
        // returns all of them to 0. setStartDelay(0) clears any delay left on these animators by
        // earlier transitions.
        binding.topPanel.animate()
            .translationXBy(-width.toFloat())
            .setInterpolator(DecelerateInterpolator(2f))
            .setStartDelay(0)
            .setDuration(280)
            .start()
        binding.calendarPlugin.animate()
            .translationXBy(-width.toFloat())
            .setInterpolator(DecelerateInterpolator(2f))
            .setStartDelay(0)
            .setDuration(280)
            .start()
        binding.bottomPanel.animate()
            .translationXBy(-width.toFloat())
            .setStartDelay(90)
            .setDuration(280)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        // Only the root carries the hide() listener, so the view goes GONE when the root's slide
        // ends.
        binding.root.animate()
            .translationX(-width.toFloat())
            .setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    hide()
                }
            })
            .start()
        if (binding.archiveBadge.visibility == VISIBLE) {
            binding.archiveBadge.animate().alpha(0f)
        }
    }

    /** 整体滑回原位 */
    fun slideIn() {
        refreshState()
        // Drops any hide() listener from slideOut or animateOut before the new slide starts; it is
        // replaced by an IdleAnimatorListener below.
        binding.root.animate().setListener(null).cancel()
        binding.topPanel.animate().cancel()
        binding.calendarPlugin.animate().cancel()
        binding.bottomPanel.animate().cancel()
        // The root starts 120 ms late and the bottom panel 180 ms late with a longer 380 ms run,
        // so the parts return staggered; alphas go back to 1 in case animateOut faded them.
        binding.root.animate()
            .translationX(0f)
            .setDuration(280)
            .setStartDelay(120)
            .setListener(IdleAnimatorListener())
            .start()
        binding.topPanel.animate()
            .translationX(0f)
            .setStartDelay(0)
            .setDuration(280)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        binding.calendarPlugin.animate()
            .translationX(0f)
            .setStartDelay(0)
            .setDuration(280)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        binding.bottomPanel.animate()
            .translationX(0f)
            .setStartDelay(180)
            .setDuration(380)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        if (binding.archiveBadge.visibility == VISIBLE) {
            binding.archiveBadge.animate().alpha(1f)
        }
    }

    fun setOnIndexListener(listener: OnIndexListener) {
        indexListener = listener
    }

    fun setSoundPoolPlayer(soundPoolPlayer: SoundPoolPlayer) {
        this.soundPoolPlayer = soundPoolPlayer
    }

}
