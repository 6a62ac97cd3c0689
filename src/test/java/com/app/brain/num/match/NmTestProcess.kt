package com.app.brain.num.match

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ads.AdManager
import com.app.brain.num.match.canvas.GameView
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.info.GameArchiveInfo
import com.app.brain.num.match.info.GameInfo
import com.app.sdk.AppCoreProvider
import com.selvinor.lib.billing.BillingManager
import common.BackgroundRunner
import data.TapGuard
import io.paperdb.Paper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.IdRes
import start.StartHarness
import java.util.Stack
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Process start of the number-match game in a test: Robolectric creates no manifest provider by
 * itself, so the app core provider is set up here. Saves of an earlier test still running on the
 * background thread are let finish; Paper's books and a few static fields outlive a test in one
 * JVM, so they are emptied.
 */
object NmTestProcess {
    fun start() {
        StartHarness.endEarlierTests()
        val done = CountDownLatch(1)
        BackgroundRunner.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.setupContentProvider(AppCoreProvider::class.java, "com.logic.pop.sudoku.brain.mi.appcore")
        listOf("game_config", "target_score", "nm_ranking").forEach { Paper.book(it).destroy() }
        AdManager.fillForTest = true
        BillingManager.clearPurchasesForTest()
        TapGuard::class.java.getDeclaredField("lastTap").apply { isAccessible = true }.setLong(null, -10_000L)
        @Suppress("UNCHECKED_CAST")
        (AppDialog::class.java.getDeclaredField("DIALOG_STACK").apply { isAccessible = true }.get(null) as Stack<Any>).clear()
    }

    /** A saved game: cells are digits in play, '-' a matched cell (shown dim). */
    fun board(name: String, cells: String, level: Int = 1, addNumber: Int = 4, score: Int = 0, target: Int = 0,
              complete: Boolean = false, fail: Boolean = false) = GameArchiveInfo().apply {
        this.name = name; this.level = level; this.addNumber = addNumber; this.score = score
        targetScore = target; isComplete = complete; isFail = fail; updateTime = System.currentTimeMillis()
        cells.filter { it != ' ' }.forEachIndexed { i, c ->
            gameInfoList.add(GameInfo().apply { index = i; num = if (c == '-') 1 else c - '0'; state = if (c == '-') 2 else 0 })
        }
        Paper.book("game_config").write(name, this)
    }

    fun saved(name: String): GameArchiveInfo? = Paper.book("game_config").read<GameArchiveInfo>(name)
}

/** The game as a player reaches it: started, privacy accepted on the first start, home shown. */
class NmScreen {
    val harness = StartHarness(NumberMatchActivity::class.java)
    val activity get() = harness.activity as NumberMatchActivity

    init {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(IdRes.acceptButton)?.performClick()
        idle(300)
    }

    fun idle(ms: Long = 1500) = harness.idle(ms)

    fun <T : View> v(id: Int): T = activity.findViewById(id)

    fun click(id: Int, ms: Long = 1500) {
        v<View>(id).performClick()
        idle(ms)
    }

    val gameView: GameView get() = v(R.id.gameView)
    val game get() = gameView.config

    /** The AppDialog on top, if any. */
    fun topDialog(): View? = v<ViewGroup>(IdRes.dialogLayout).let { if (it.childCount == 0) null else it.getChildAt(it.childCount - 1) }

    fun back(ms: Long = 1500) {
        activity.onBackPressed()
        idle(ms)
    }

    /** Taps cell i of the board; wait between taps as the guard against double taps asks. */
    fun tap(i: Int, ms: Long = 300) {
        val x = gameView.getCellCenterX(i)
        val y = gameView.getCellCenterY(i)
        touch(gameView, x, y, x, y)
        idle(ms)
    }

    fun touch(target: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    fun color(id: Int) = activity.resources.getColor(id, null)

    /** Runs main-looper work until the condition holds (saves run on a background thread). */
    fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(100) {
            if (condition()) return true
            idle(100)
            Thread.sleep(10)
        }
        return condition()
    }

}
