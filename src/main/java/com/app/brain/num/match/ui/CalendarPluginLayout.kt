/*
 * Card that shows today's short date and sets one action button from the Paper "game_config" entry
 * keyed by today's date string. No entry, or an entry that reads as null, gives a start label. An
 * entry marked complete gives a complete label with no click handler, and any other entry gives a
 * continue label. Each clickable case passes the date string to the listener's onStartGame. The
 * state is computed in init and again on each refresh(), so the card reflects new saves only after
 * refresh() is called.
 */
package com.app.brain.num.match.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.utils.CalendarInfo
import io.paperdb.Paper
import res.LayoutRes
import res.StringRes
import databinding.CalendarPluginBinding

/**
 * 日历插件卡片
 * 显示日期，并根据该日是否已有进度展示
 * 「开始 / 继续 / 完成」等状态及对应按钮行为。
 */
class CalendarPluginLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /** 日历插件交互回调 */
    interface CalendarPluginListener {
        fun onStartGame(configName: String)
    }

    private val configBook = Paper.book("game_config")

    /**
     * Null until set; clicks before then reach no one.
     */
    private var pluginListener: CalendarPluginListener? = null

    private val binding: CalendarPluginBinding =
        CalendarPluginBinding.bind(inflate(context, LayoutRes.calendarPluginLayout, this))

    init {
        bindCalendarInfo()
    }

    /** 今日有进度但未完成：续玩 */
    private fun onIncompleteDateClick(dateString: String, view: View) {
        pluginListener?.onStartGame(dateString)
    }

    /** 存档读取为空：开始游戏 */
    private fun onEmptyArchiveClick(dateString: String, view: View) {
        pluginListener?.onStartGame(dateString)
    }

    /** 今日首次：开始新游戏 */
    private fun onNewDateClick(dateString: String, view: View) {
        pluginListener?.onStartGame(dateString)
    }

    /** 根据今日数据状态动态设置按钮文案与点击行为 */
    private fun bindCalendarInfo() {
        val calendarInfo = CalendarInfo.getInfo()
        val dateString = calendarInfo.dateString
        binding.shortDateText.text = calendarInfo.shortDateString
        // A missing key and a null read are handled separately, but both end in the start label.
        if (configBook.contains(dateString)) {
            configBook.read<GameArchiveInfo>(dateString)?.let {
                if (it.isComplete) {
                    binding.actionButton.setText(StringRes.complete)
                    // Clearing the click listener removes the one set by an earlier bind, since
                    // refresh() reuses the same button.
                    binding.actionButton.setOnClickListener(null)
                } else {
                    binding.actionButton.setText(StringRes.continueGame)
                    binding.actionButton.setOnClickListener { view ->
                        onIncompleteDateClick(dateString, view)
                    }
                }
            } ?: run {
                binding.actionButton.setText(StringRes.startGame)
                binding.actionButton.setOnClickListener { view ->
                    onEmptyArchiveClick(dateString, view)
                }
            }
        } else {
            binding.actionButton.setText(StringRes.startGame)
            binding.actionButton.setOnClickListener { view -> onNewDateClick(dateString, view) }
        }
    }

    /** 外部调用：刷新展示（数据变化后） */
    fun refresh() {
        // IndexLayout.refreshState() calls this each time the menu is shown again.
        bindCalendarInfo()
    }

    fun setOnCalendarPluginListener(listener: CalendarPluginListener) {
        pluginListener = listener
    }
}
