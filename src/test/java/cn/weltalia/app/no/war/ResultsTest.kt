/*
 * Robolectric tests of what follows a level: the win and die dialogs, coin rewards by video,
 * choosing the next level, the rating prompt, an interstitial on the way home and the first
 * level's tutorial. Each test starts from Nw.fresh and startGame, and reaches the win dialog by
 * solving the board with solve. Rewarded steps are finished by idling the main looper for 5000 ms
 * after a tap, with the ad SDK fed by the local server that fresh started. Levels are followed
 * through LevelManager.levelName; for example, type 1 index 0 is "291", and continuing moves to
 * "334".
 */
package cn.weltalia.app.no.war

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.dialog.RateDialog
import app.dialog.TalentsDialog
import app.economy.CoinManager
import app.economy.HpManager
import app.economy.TalentManager
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.dialog.GameDieDialog
import cn.weltalia.app.no.war.dialog.GameWinDialog
import cn.weltalia.app.no.war.ui.TutorialsLayout
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Results: the win and die dialogs, level progression, the first-time tutorial. */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @Before
    fun setUp() = Nw.fresh()

    /**
     * solve fills every answer cell, so the newest dialog must be the win dialog; the cast fails
     * if any other dialog came last.
     */
    private fun win(board: GameViewNew): GameWinDialog {
        solve(board)
        return ShadowDialog.getLatestDialog() as GameWinDialog
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun winDialogPaysTheLevelDoublesItByVideoAndContinues() {
        val (main, board) = startGame()
        val dialog = win(board)
        // Coins start at 0, so the total is the level's whole payout.
        val earned = CoinManager.getCoin()
        assertTrue(earned > 0)
        assertEquals("+$earned", dialog.findViewById<TextView>(R.id.tvWinCoin).text.toString())
        val reward = dialog.findViewById<View>(R.id.tvReward)
        assertEquals(View.VISIBLE, reward.visibility)
        reward.tap()
        // the ad SDK reports the video closed before its end, as when the player skips it
        (ADEasy.ADEasyInstance::class.java.getDeclaredField("adListener").apply { isAccessible = true }
            .get(main.adEasy) as ADHandlerListener).onAdClose(ADInfo("mi", "video", "mi-video-1"), false)
        Nw.idle(5000)
        // A video closed early pays nothing and leaves the reward button for another try.
        assertEquals(earned, CoinManager.getCoin())
        assertEquals(View.VISIBLE, reward.visibility)
        reward.tap()
        Nw.idle(5000)
        // The second video plays to its end within the idle, paying the level once more and hiding
        // the button.
        assertEquals(2 * earned, CoinManager.getCoin())
        assertEquals(View.GONE, reward.visibility)

        dialog.findViewById<View>(R.id.conTalents).tap()
        Nw.idle(5000)
        (ShadowDialog.getLatestDialog() as TalentsDialog).dismiss()
        dialog.findViewById<View>(R.id.ivContinue).tap()
        Nw.idle(5000)
        assertFalse(dialog.isShowing)
        // Continue moves from "291" to "334", shown as "Easy 2"; after a redraw, the new level's
        // first row is fully filled.
        assertEquals("334", LevelManager.levelName)
        assertEquals("Easy 2", text(main, R.id.tvGameLevel))
        Nw.draw(board)
        assertArrayEquals(intArrayOf(1, 1, 1, 1, 1, 1), Nw.answer(board)[0])
    }

    @Test
    fun tutorialSkipEndsThePendingStepAndTheHand() {
        val (main, _) = startGame(0, 0)
        val tutorial = main.findViewById<TutorialsLayout>(R.id.tutorialsLayout)
        val skip = main.findViewById<View>(R.id.tvSkip)
        // skipped while step 1's tip hides after Next
        main.findViewById<View>(R.id.btTutorialsNext).performClick()
        // Skip is clicked right after Next, while step 1's tip is still hiding; after the idle,
        // the tutorial must be gone.
        skip.performClick()
        Nw.idle(3000)
        assertFalse(tutorial.isShown)

        // skipped in step 5, whose hand sweeps along the row
        tutorial.begin(main.findViewById(R.id.gameLayout), TutorialsLayout.GROUP_WELCOME, 5)
        Nw.idle(1000)
        skip.performClick()
        Nw.idle(2000)
        // Skipping must also end the hand's sweep, which clears the handLineHAnim field to null.
        assertEquals(null, TutorialsLayout::class.java.getDeclaredField("handLineHAnim").apply { isAccessible = true }.get(tutorial))
    }

    @Test
    fun continueAsksForARatingOnceAtTheOnlineRateLevel() {
        val (main, board) = startGame(0, 2)
        // Index 2 of type 0 is chosen so the level number equals the served rateLevel1 parameter.
        assertEquals(com.selvinor.adeasy.ADEasy.getOLParameter("rateLevel1").getInt(2), LevelManager.levelNumber)
        val dialog = win(board)
        dialog.findViewById<View>(R.id.ivContinue).tap()
        Nw.idle(5000)
        // Continue at that level opens the rating dialog over the still-open win dialog, with the
        // level already moved to "005".
        val rate = ShadowDialog.getLatestDialog() as RateDialog
        assertTrue(dialog.isShowing)
        assertEquals("005", LevelManager.levelName)
        rate.findViewById<View>(R.id.fw_dialog_win_bt_continue).tap()
        assertEquals("market://details?id=" + main.packageName, shadowOf(main).nextStartedActivity.dataString)
        // Rating opens the store page and clears both rating flags, so the next Continue goes
        // straight to "006" without asking again.
        assertFalse(AppConfigUtil.CAN_RATE_1.value())
        assertFalse(AppConfigUtil.CAN_RATE_2.value())

        dialog.findViewById<View>(R.id.ivContinue).tap()
        Nw.idle(5000)
        assertFalse(dialog.isShowing)
        assertEquals("006", LevelManager.levelName)
    }

    /**
     * The automatic interstitial rules pass on the next try: shown automatically, at every step, the gap long past.
     * Waits until one has loaded: loads run on the ad SDK's threads.
     */
    private fun interstitialDue(main: MainActivity) {
        // autoShow lets the interstitial appear without a request, and a last show 61 s ago clears
        // the gap between shows.
        AdConfig.adConfig.insCtrl = AdConfig.InsCtrl().apply { autoShow = true }
        ADEasy::class.java.getDeclaredField("lastInterstitialTime").apply { isAccessible = true }
            .set(null, System.currentTimeMillis() - 61000)
        // Up to 501 rounds of a 10 ms sleep and a 10 ms idle, ending once an interstitial has
        // loaded.
        for (i in 0..500) if (!main.adEasy.hasInterstitial()) { Thread.sleep(10); Nw.idle(10) }
    }

    @Test
    fun replayPaysATenthAndHomeAdvancesAfterAnInterstitial() {
        val (main, board) = startGame()
        var dialog = win(board)
        dialog.findViewById<View>(R.id.ivReplay).tap()
        Nw.idle(5000)
        // Replay keeps the same level, "291", which now counts as finished.
        assertEquals("291", LevelManager.levelName)
        Nw.draw(board)
        val before = CoinManager.getCoin()
        Nw.tapCell(board, 0, 1)
        // On a finished level, a right tap pays a tenth of the online rate.
        assertEquals(before + TalentManager.getOnlineCoinRate() / 10, CoinManager.getCoin())

        dialog = win(board)
        interstitialDue(main)
        dialog.findViewById<View>(R.id.ivHome).tap()
        Nw.idle(500)
        // During the interstitial the win dialog stays open and the last recorded event is the
        // interstitial show; after it, the dialog closes, the home screen returns and the level
        // has moved to "334".
        assertTrue(dialog.isShowing)
        assertEquals("onAdShow {value=ins_mi}", ABTest.getInstance(null).events.last().toString())
        Nw.idle(5000)
        assertFalse(dialog.isShowing)
        assertFalse(main.findViewById<View>(R.id.gameLayout).isShown)
        assertEquals("334", LevelManager.levelName)
    }

    @Test
    fun aFinishedLevelStartedAgainAfterARestartPaysTheReplayRate() {
        // The win stores the level as finished, so a new activity serving the same level again
        // pays only the replay rate.
        solve(startGame().second)
        val board = startGame().second
        val before = CoinManager.getCoin()
        Nw.tapCell(board, 0, 1)
        assertEquals(before + TalentManager.getOnlineCoinRate() / 10, CoinManager.getCoin())
    }

    @Test
    fun dieDialogRevivesByVideoElseGoesHome() {
        // Talent 0 at level 2 starts the game with one heart, so a single wrong tap opens the die
        // dialog.
        TalentManager.setLevel(0, 2)
        val (main, board) = startGame()
        assertEquals(1, HpManager.getHp())
        Nw.tapCell(board, 0, 0)
        Nw.idle(500)
        val die = ShadowDialog.getLatestDialog() as GameDieDialog
        assertTrue(die.isShowing)
        // Back does not close the die dialog; only its buttons do.
        die.onBackPressed()
        assertTrue(die.isShowing)
        die.findViewById<View>(R.id.fw_dialog_win_bt_continue).tap()
        Nw.idle(5000)
        assertFalse(die.isShowing)
        // The revive video restores hearts to 2 and shows the second heart icon.
        assertEquals(2, HpManager.getHp())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivHp2).visibility)

        // Two more wrong taps use both hearts up, and the same die dialog shows again; cancel then
        // goes home.
        Nw.tapCell(board, 0, 5)
        Nw.tapCell(board, 1, 2)
        Nw.idle(2000)
        assertTrue(die.isShowing)
        die.findViewById<View>(R.id.fw_dialog_win_bt_cancel).tap()
        Nw.idle(2000)
        assertFalse(die.isShowing)
        assertFalse(main.findViewById<View>(R.id.gameLayout).isShown)
    }

    @Test
    fun theLastBaseLevelLeadsToTheNextLevelType() {
        val (main, board) = startGame(0, 9)
        // Type 0 index 9 is "021", the last base level, so Continue moves to type 1's first level,
        // "291", numbered 11, with its own label and background.
        assertEquals("021", LevelManager.levelName)
        win(board).findViewById<View>(R.id.ivContinue).tap()
        Nw.idle(5000)
        assertEquals("291", LevelManager.levelName)
        assertEquals(11, LevelManager.levelNumber)
        assertEquals("Easy 1", text(main, R.id.tvGameLevel))
        assertEquals(R.drawable.game_level_bg_1, shadowOf(main.findViewById<View>(R.id.tvGameLevel).background).createdFromResId)
    }

    /** Taps the screen over a board cell, so the tutorial's overlay decides what reaches the board. */
    private fun tapThrough(main: MainActivity, board: GameViewNew, row: Int, col: Int) {
        val at = IntArray(2)
        // Cell positions are local to the board, so the board's window position is added to turn
        // them into window coordinates for the decor view.
        board.getLocationInWindow(at)
        val (x, y) = Nw.cell(board, row, col)
        tapScreen(main, at[0] + x, at[1] + y)
    }

    /**
     * Dispatching from the decor view sends the touch through the whole window, overlays included;
     * the idle gives a step time to change.
     */
    private fun tapScreen(main: MainActivity, x: Float, y: Float) {
        val root = main.window.decorView
        Nw.touch(root, MotionEvent.ACTION_DOWN, x, y)
        Nw.touch(root, MotionEvent.ACTION_UP, x, y)
        Nw.idle(3000)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured for real, so the tip box has its true height
    fun firstLevelRunsTheTutorialOnceThroughItsNineSteps() {
        val (main, board) = startGame(0, 0)
        val tutorial = main.findViewById<View>(R.id.tutorialsLayout)
        val tip = main.findViewById<TextView>(R.id.tvTutorialsTip)
        assertTrue(tutorial.isShown)
        // Showing the tutorial clears this flag right away, so the tutorial runs only once.
        assertFalse(AppConfigUtil.CAN_SHOW_TUTORIALS.value())
        for (step in 1..4) {
            // Each step's text is looked up in R.string by its numbered name.
            assertEquals(main.getString(R.string::class.java.getField("tutorials_welcome_step$step").getInt(null)), tip.text.toString())
            // a tap at Next's centre reaches Next, clear of the banner
            val next = main.findViewById<View>(R.id.btTutorialsNext)
            val at = IntArray(2).also { next.getLocationInWindow(it) }
            tapScreen(main, at[0] + next.width / 2f, at[1] + next.height / 2f)
        }
        assertEquals(main.getString(R.string.tutorials_welcome_step5), tip.text.toString())
        tapThrough(main, board, 0, 0)
        // In step 5 the overlay keeps the tap at (0,0) from the board, so the cell stays unmarked;
        // the row 2 taps are let through and move on to step 6.
        assertEquals(0, Nw.marks(board)[0][0])
        for (col in 0..4) tapThrough(main, board, 2, col)
        assertEquals(main.getString(R.string.tutorials_welcome_step6), tip.text.toString())
        for (col in intArrayOf(0, 1, 2, 4)) tapThrough(main, board, 1, col)
        assertEquals(main.getString(R.string.tutorials_welcome_step7), tip.text.toString())
        tapThrough(main, board, 1, 2)
        assertEquals(main.getString(R.string.tutorials_welcome_step8), tip.text.toString())
        for (col in intArrayOf(0, 1, 3, 4)) tapThrough(main, board, 0, col)
        assertEquals(main.getString(R.string.tutorials_welcome_step9), tip.text.toString())
        tapThrough(main, board, 1, 2)
        assertFalse(tutorial.isShown)
        // The lines filled through the steps have popped, leaving a board of two rows, four cells
        // wide.
        assertEquals(4, Nw.answer(board)[0].size)
        assertEquals(2, Nw.answer(board).size)
    }

    @Test
    fun tutorialSkip() {
        val (main, board) = startGame(0, 0)
        main.findViewById<View>(R.id.tvSkip).performClick()
        assertFalse(main.findViewById<View>(R.id.tutorialsLayout).isShown)
        // After a skip, taps reach the board directly, and (0,0) fills on this level.
        Nw.tapCell(board, 0, 0)
        assertEquals(1, Nw.marks(board)[0][0])
    }
}
