/*
 * A sliding calendar panel for daily games. Each refresh reads a GameArchiveInfo from the Paper
 * book for every day of the shown month, counts the completed days and hands the saved archives to
 * CalendarView. The selected day then decides which action row is shown: Start, Continue, Restart,
 * or only the score. Play and Restart pass that day's dateString to CalendarCallback, and Restart
 * first deletes the saved archive. The show and hide methods call prepareLayout, which refreshes
 * the data and posts a size adjustment before the animations run.
 */
package com.app.brain.num.match.layout

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import com.app.brain.num.match.R
import com.app.brain.num.match.canvas.CalendarView
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.ui.TrophyImageView
import com.app.brain.num.match.utils.SoundPoolPlayer
import anim.SimpleAnimatorListener
import common.GameConfig
import common.onEnd
import databinding.LayoutCalendarBinding
import io.paperdb.Book
import io.paperdb.Paper
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import popup.CalendarTipPopup
import util.ScreenUtil

/**
 * The host must call setSoundPoolPlayer before any button can be tapped. Every click handler plays
 * through the lateinit player and throws UninitializedPropertyAccessException if it is unset.
 */
class CalendarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Holds one GameArchiveInfo per day, keyed by the day's dateString. It is read in
     * refreshCalendar and entries are deleted in onRestartClick.
     */
    private val gameBook: Book = Paper.book("game_config")
    private lateinit var mSoundPoolPlayer: SoundPoolPlayer
    private var calendarListener: CalendarCallback? = null
    /**
     * Main-looper handler that defers work until after the current layout pass, when width and
     * height hold real values.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private val viewBinding: LayoutCalendarBinding

    init {
        inflate(context, R.layout.layout_calendar,this)
        viewBinding = LayoutCalendarBinding.bind(this)
        // Posted rather than called directly, because width is still 0 during init.
        uiHandler.post(this::moveOffscreen)
        viewBinding.ivPrevMonth.setOnClickListener(
            this::onPrevMonth
        )
        viewBinding.ivNextMonth.setOnClickListener(
            this::onNextMonth)
        // Loads the saved days while the view is being built, before the canvas listener below is
        // attached.
        refreshCalendar(true)
        viewBinding.calendarView.calendarListener = CanvasListener()
        // Stays hidden until a day is selected; showCanvasInfo makes it visible again.
        viewBinding.tvPlay.visibility = INVISIBLE
        viewBinding.tvPlay.setOnClickListener(
            this::onPlayClick
        )
        viewBinding.tvRestart.setOnClickListener(
            this::onRestartClick
        )
        viewBinding.trophyImageView.setOnTrophyImageListener(TrophyListener())
        viewBinding.ivRanking.setOnClickListener {
            RankingDialog(context).showRanking("calendar")
        }
    }

    private fun moveOffscreen() {
        // Puts the panel one full width to the right, so showPanel can slide translationX back to
        // 0.
        translationX = width.toFloat()
    }

    private fun onPrevMonth(view: View) {
        mSoundPoolPlayer.play(R.raw.click)
        viewBinding.calendarView.previousMonth()
        // Refreshes without the trophy animation, while onNextMonth passes true.
        refreshCalendar(false)
    }

    private fun onNextMonth(view: View) {
        mSoundPoolPlayer.play(R.raw.click)
        viewBinding.calendarView.nextMonth()
        refreshCalendar(true)
    }

    private fun onPlayClick(view: View) {
        mSoundPoolPlayer.play(R.raw.click)
        // Null when no day is selected; in that case the tap only plays the sound.
        val selectedDay = viewBinding.calendarView.chooseCanvasInfo
        if (selectedDay != null) {
            calendarListener?.onStartGame(selectedDay.day.dateString)
        }
    }

    private fun onRestartClick(view: View) {
        mSoundPoolPlayer.play(R.raw.click)
        val selectedDay = viewBinding.calendarView.chooseCanvasInfo
        if (selectedDay != null) {
            // The saved archive is removed before onStartGame is called, so the game for that same
            // key begins with no stored progress.
            gameBook.delete(selectedDay.day.dateString)
            calendarListener?.onStartGame(selectedDay.day.dateString)
        }
    }

    private fun updateDateLabel(
        calendarDay: CalendarView.CalendarDay,
        isAllComplete: Boolean,
        animate: Boolean
    ) {
        // Builds a year-month label with a zero-padded month, so month 3 becomes "03".
        val yearMonth = String.format(
            Locale.getDefault(),
            "%d-%02d",
            calendarDay.day.year,
            calendarDay.day.month
        )
        // Trophy type 1 marks a month where every day is complete, and 0 marks any other month.
        viewBinding.trophyImageView.showTrophy(if (isAllComplete) 1 else 0, yearMonth, animate)
    }

    private fun adjustLayoutSize() {
        // 限制顶部区域和日历区域的高度
        var params: ViewGroup.LayoutParams = viewBinding.llCalendarTop.layoutParams as ViewGroup.MarginLayoutParams
        // The top area takes the smaller of two heights: 32% of this view, or 220dp (scaled by
        // 1.28 on pads) plus the status bar. For example, a height of 2000px gives 640, which
        // beats 660px plus a 60px bar.
        val maxHeight0 = (height * 0.32).toInt()
        val maxHeight1 = ScreenUtil.dpToPx(220f * if (ScreenUtil.isPad()) 1.28f else 1.0f).toInt() + ScreenUtil.statusBarHeight()
        params.height = min(maxHeight0, maxHeight1)
        viewBinding.llCalendarTop.setLayoutParams(params)
        params = viewBinding.flCalendar.getLayoutParams()
        // The calendar frame is capped at 43% of this view's height. It is only smaller than the
        // calendar view when that view is taller.
        params.height = min(viewBinding.calendarView.height, (height * 0.43f).toInt())
        viewBinding.flCalendar.setLayoutParams(params)
        if (ScreenUtil.isPad()) {
            params = viewBinding.llTrophy.getLayoutParams()
            params.width = (ScreenUtil.getScreenWidth() * 0.8f).roundToInt()
            viewBinding.llTrophy.setLayoutParams(params)
        }
        // Runs each time prepareLayout's posted adjustment runs, so GameConfig alone decides
        // whether the tip appears again.
        if (GameConfig.needShowCalendarTip()) {
            CalendarTipPopup(context).show()
        }
    }

    fun showPanel() {
        this.prepareLayout()
        // Each listener is cleared before its cancel, so a leftover listener from an earlier show
        // or hide gets no cancel or end callback.
        animate().setListener(null).cancel()
        viewBinding.llCalendarBottom.animate().setListener(null).cancel()
        viewBinding.viewBg.animate().setListener(null).cancel()
        viewBinding.llCalendarTop.animate().alpha(1f).start()
        // Slides in over 380ms, and the background fades in only after the slide ends.
        animate().setDuration(380).translationX(0f).setInterpolator(DecelerateInterpolator(2f))
            .setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    viewBinding.viewBg.animate().alpha(1f).setListener(FadeInAnimatorListener()).setDuration(380).start()
                }
            }).start()
        val layout = viewBinding.llCalendarBottom
        // The bottom block follows the panel 120ms later.
        layout.animate().translationX(0f).setStartDelay(120).setInterpolator(DecelerateInterpolator(2f)).start()
        // The background starts transparent so the end listener fades it in from 0.
        viewBinding.viewBg.alpha = 0f
    }

    fun hidePanel() {
        animate().setListener(null).cancel()
        viewBinding.llCalendarBottom.animate().setListener(null).cancel()
        viewBinding.viewBg.animate().setListener(null).cancel()
        viewBinding.llCalendarTop.animate().alpha(0f).start()
        // Snaps to 0 first, so the slide always covers exactly one width.
        translationX = 0f
        // The start delay is set to 0 explicitly because ViewPropertyAnimator keeps its settings
        // between uses.
        animate().setDuration(380).translationX(width.toFloat()).setStartDelay(0).onEnd { }.start()
        viewBinding.llCalendarBottom.animate().translationX(ScreenUtil.dpToPx(300.0f)).onEnd { }
    }

    /**
     * Used in showWithAnimation to replace the trophy listener that hideWithAnimation set. Without
     * it, a show started mid-hide would still call onHidden when it ends.
     */
    private class NoOpAnimatorListener : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {}
    }

    /**
     * An empty end handler for the background fade in showPanel; it replaces whatever listener
     * that animator held before.
     */
    private class FadeInAnimatorListener : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {}
    }

    fun onHidden() {
        // Runs when the trophy's hide animation ends. It removes the panel from layout and stops
        // the trophy spinning.
        visibility = GONE
        viewBinding.trophyImageView.stopRotation()
    }

    fun setOnCalendarListener(listener: CalendarCallback) {
        calendarListener = listener
    }

    fun setSoundPoolPlayer(soundPoolPlayer: SoundPoolPlayer) {
        mSoundPoolPlayer = soundPoolPlayer
    }

    /**
     * Picks the action row from the day's state. A complete day shows only its score. A day with
     * an archive shows Restart, plus Continue unless it failed. A day with no archive shows only
     * Start.
     */
    private fun showCanvasInfo(calendarDay: CalendarView.CalendarDay) {
        viewBinding.tvPlay.visibility = VISIBLE
        if (calendarDay.isComplete) {
            viewBinding.tvPlay.setText(R.string.calendar_complete)
            viewBinding.tvPlay.visibility = GONE
            viewBinding.llScore.visibility = VISIBLE
            viewBinding.tvRestart.visibility = GONE
            viewBinding.tvScore.text = calendarDay.score.toString()
        } else {
            if (calendarDay.hasArchive) {
                if (calendarDay.isFail) {
                    viewBinding.tvPlay.visibility = GONE
                } else {
                    viewBinding.tvPlay.visibility = VISIBLE
                    viewBinding.tvPlay.setText(R.string.calendar_continue)
                }
                viewBinding.llScore.visibility = GONE
                viewBinding.tvRestart.visibility = VISIBLE
            } else {
                viewBinding.llScore.visibility = GONE
                viewBinding.tvPlay.setText(R.string.calendar_start)
                viewBinding.tvRestart.visibility = GONE
            }
        }
    }

    /**
     * totalCount counts every day in the month, and completeCount counts only days whose stored
     * archive is complete. For example, 30 days with 12 complete gives "12/30".
     */
    fun refreshCalendar(animate: Boolean) {
        val archiveList: MutableList<GameArchiveInfo> = ArrayList()
        var totalCount = 0
        var completeCount = 0
        for (calendarDay in viewBinding.calendarView.calendarInfo.days) {
            totalCount++
            val dateKey = calendarDay.dateString
            if (gameBook.contains(dateKey)) {
                // A null read skips the day, so it still counts toward the total but is neither
                // complete nor passed to the calendar.
                val archiveInfo = gameBook.read<GameArchiveInfo>(dateKey)
                if (archiveInfo != null) {
                    if (archiveInfo.isComplete) {
                        completeCount++
                    }
                    archiveList.add(archiveInfo)
                }
            }
        }
        // True only when every day is complete. An empty days list also gives true, since 0 equals
        // 0.
        val isAllComplete = totalCount == completeCount
        val progressText = String.format(Locale.getDefault(), "%d/%d", completeCount, totalCount)
        viewBinding.tvProgress.text = progressText
        if (isAllComplete) {
            viewBinding.completeView.visibility = VISIBLE
            // The layout values for the complete view are set again on every refresh that finds
            // the month complete.
            viewBinding.completeView.rightNum = 12
            viewBinding.completeView.centerYWeight = 0.5f
            viewBinding.completeView.itemHeightWeight = 0.8f
            viewBinding.completeView.itemWidthWeight = 0.15f
        } else {
            viewBinding.completeView.visibility = INVISIBLE
        }
        // The archives reach the calendar view before the selected day is read below.
        viewBinding.calendarView.applyArchives(archiveList)
        val selectedDay = viewBinding.calendarView.chooseCanvasInfo
        if (selectedDay != null) {
            showCanvasInfo(selectedDay)
            // Posted so the trophy updates after the current layout pass.
            uiHandler.post { updateDateLabel(selectedDay, isAllComplete, animate) }
        }
    }

    fun hideWithAnimation() {
        // The trophy rises 300px and fades out over 280ms; its end listener calls onHidden.
        viewBinding.trophyImageView.animate().translationY(-300.0f).alpha(0.0f)
            .setInterpolator(DecelerateInterpolator(2.0f)).setListener(object : SimpleAnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    onHidden()
                }
            }).setDuration(280).start()
        viewBinding.llTrophy.animate().translationY(-300.0f).alpha(0.0f)
            .setInterpolator(DecelerateInterpolator(2.0f)).setDuration(280).start()
        viewBinding.viewBg.animate().alpha(0.0f).start()
        // The bottom block drops by 30% of this view's height, starting 80ms later.
        viewBinding.llCalendarBottom.animate().translationY(height * 0.3f).setStartDelay(80).alpha(0.0f)
            .setDuration(280).setInterpolator(DecelerateInterpolator(2.0f)).start()
    }

    fun showWithAnimation() {
        this.prepareLayout()
        // Reverses each hide movement. The no-op listener stops a pending onHidden from firing
        // when this animation ends.
        viewBinding.trophyImageView.animate().translationY(0.0f).alpha(1.0f).setInterpolator(DecelerateInterpolator(2.0f))
            .setListener(NoOpAnimatorListener()).setDuration(280).start()
        viewBinding.llTrophy.animate().translationY(0.0f).alpha(1.0f).setInterpolator(DecelerateInterpolator(2.0f))
            .setDuration(280).start()
        viewBinding.viewBg.animate().alpha(1.0f).start()
        viewBinding.llCalendarBottom.animate().translationY(0.0f).setStartDelay(80).alpha(1.0f).setDuration(280)
            .setInterpolator(DecelerateInterpolator(2.0f)).start()
    }

    /**
     * Data is refreshed now, but the size adjustment is posted so it reads heights after layout.
     */
    fun prepareLayout() {
        visibility = VISIBLE
        refreshCalendar(true)
        uiHandler.post { this.adjustLayoutSize() }
    }

    /**
     * onBackPressed comes from the canvas's previous-month event. onStartGame receives the day's
     * dateString, which is also its key in the Paper book.
     */
    interface CalendarCallback {
        fun onBackPressed()
        fun onStartGame(dateKey: String)
    }

    /**
     * Maps a forward trophy gesture to the previous month and a backward gesture to the next
     * month. It goes through callOnClick, so the sound and refresh run just as for a tap, and it
     * only acts when that arrow is enabled.
     */
    private inner class TrophyListener : TrophyImageView.OnTrophyImageListener {
        override fun onForward() {
            if (viewBinding.ivPrevMonth.isEnabled) {
                viewBinding.ivPrevMonth.callOnClick()
            }
        }

        override fun onBackward() {
            if (viewBinding.ivNextMonth.isEnabled) {
                viewBinding.ivNextMonth.callOnClick()
            }
        }
    }

    private inner class CanvasListener : CalendarView.CalendarListener {
        override fun onPreviousMonth() {
            // The canvas's previous-month event reaches the host as a back press, not as a month
            // change.
            calendarListener?.onBackPressed()
        }

        override fun onNextMonth() {
        }

        /**
         * Updates the header and the arrows. A disabled arrow is drawn at half alpha, and its
         * isEnabled flag also blocks the trophy gestures in TrophyListener.
         */
        override fun onDateChanged(year: Int, month: Int, hasNext: Boolean, hasPrev: Boolean) {
            val yearMonth = String.format(Locale.getDefault(), "%d-%02d", year, month)
            viewBinding.tvDate.text = yearMonth
            viewBinding.ivNextMonth.isEnabled = hasNext
            if (!hasNext) {
                viewBinding.ivNextMonth.alpha = 0.5f
            } else {
                viewBinding.ivNextMonth.alpha = 1.0f
            }
            if (!hasPrev) {
                viewBinding.ivPrevMonth.alpha = 0.5f
            } else {
                viewBinding.ivPrevMonth.alpha = 1.0f
            }
            viewBinding.ivPrevMonth.isEnabled = hasPrev
        }

        override fun onClick(calendarDay: CalendarView.CalendarDay) {
            // Plays the click sound, then rebuilds the action row for the tapped day.
            mSoundPoolPlayer.play(R.raw.click)
            showCanvasInfo(calendarDay)
        }
    }
}
