/*
 * Robolectric tests that drive the number-matching game screen from end to end. Each test seeds a
 * saved board through NmTestProcess.board, opens it from the home screen with NmScreen, then taps
 * cells and clicks tools. It then checks cell states, score, level, dialogs, interstitial counts,
 * analytics logs and saved progress. setUp restarts the test process before every test, so the tip
 * stock, bests, rankings and saves start fresh. Cell state is read through the states helper,
 * where the asserts treat 0 as unchosen, 1 as chosen and 2 as matched.
 */
package com.app.brain.num.match

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.TextView
import ads.AdManager
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.ui.GameToolsButton
import com.app.brain.num.match.utils.CalendarInfo
import com.app.sdk.AppCore
import data.GameProgress
import dialogs.LevelProgressDialog
import dialogs.RatingDialog
import dialogs.ResultDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import res.IdRes

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Read once per test instance. It serves as the daily game's name and as its save key in the
     * daily tests.
     */
    private val today = CalendarInfo.getInfo().dateString

    @Before
    fun setUp() = NmTestProcess.start()

    /** Opens the saved main game from home. */
    private fun mainGame(cells: String, level: Int = 1, addNumber: Int = 4, score: Int = 0): NmScreen {
        // Seeds the main game's save under the "main_thread" key, so the home play button resumes
        // this board rather than starting a new one.
        NmTestProcess.board("main_thread", cells, level, addNumber, score)
        return NmScreen().also { it.click(R.id.playButton) }
    }

    /**
     * Maps each given cell index to the state of that cell in the live game list, in argument
     * order.
     */
    private fun NmScreen.states(vararg i: Int) = i.map { game.gameInfoList[it].state }

    @Test
    fun tapsSelectAndMatchPairsThatNothingInPlaySeparatesElseShakeTheBlockers() {
        val s = mainGame("3 7 1 2 9 4 6 8 5  5 3 6 7 1 3 9 2 4")
        s.tap(0); s.tap(1)                          // 3 + 7 side by side
        assertEquals(listOf(2, 2), s.states(0, 1))
        s.tap(2); s.tap(4, 1000)                    // 1 + 9, but the 2 between is in play
        // A blocked pair leaves neither cell chosen: both drop back to 0 rather than keeping the
        // first choice.
        assertEquals(listOf(0, 0), s.states(2, 4))
        s.tap(5); s.tap(5); s.tap(6)                // 4 chosen, dropped again: 6 is a new choice
        assertEquals(listOf(0, 1), s.states(5, 6))
        s.tap(6)
        s.tap(7); s.tap(16)                         // 8 over 2 in one column
        s.tap(8); s.tap(9)                          // 5 and 5 in reading order across the row end
        assertEquals(listOf(2, 2, 2, 2), s.states(7, 16, 8, 9))
        assertEquals(1 + 1 + 4, s.game.score)       // near pairs score the level, far ones 4 times it
        assertEquals("6", s.v<View>(R.id.gameLayout).findViewById<TextView>(R.id.tvScore).text.toString())
    }

    @Test
    fun aDiagonalPairAcrossTheLeftEdgeCountsAndTheLastPairEndsTheGameWithTheResult() {
        // Counts only the interstitial shows, so a rewarded video for tips would not move the
        // count.
        var adsShown = 0
        AdManager.addListener(object : ads.AdListener<com.app.ad.info.AdInfo> {
            override fun onAdShow(adInfo: com.app.ad.info.AdInfo) { if (adInfo.type == "interstitial") adsShown++ }
        })
        // the only pair is the 5 at (row 1, column 0) with the 5 at (row 0, column 1); no row left to add
        val s = mainGame("1 5 2 3 1 2 3 1 2  5", addNumber = 0)
        assertNull(s.topDialog())
        s.click(R.id.btTip, 700)
        // The hint marks the diagonal pair, indices 1 and 9.
        assertEquals(setOf(1, 9), s.game.tipArray!!.toSet())
        s.tap(1); s.tap(9, 1500)
        // With the pair gone, the cells left hold no pair and addNumber is 0, so the game ends as
        // a fail.
        assertTrue(s.game.isFail)
        // a near pair (1) that leaves row 1 all matched (10)
        assertEquals(listOf(11L), RankingDialog.scores("main"))
        // Ending the game shows one interstitial before the result dialog.
        assertEquals(1, adsShown)
        assertTrue(s.topDialog() is ResultDialog)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("nm_level_fail {mode=main, score_main=11}") })

        s.topDialog()!!.findViewById<View>(IdRes.replayButton).performClick()
        s.idle()
        // Replay shows a second interstitial, then starts a fresh game: score 0 and 27 cells,
        // three rows of nine.
        assertEquals(2, adsShown)
        assertNull(s.topDialog())
        assertEquals(0, s.game.score)
        assertEquals(27, s.game.gameInfoList.size)
    }

    @Test
    fun resultHomeLeavesTheGameAndDropsItsSave() {
        val s = mainGame("1 5 2 3 1 2 3 1 2  5", addNumber = 0)
        s.tap(1); s.tap(9, 1500)
        s.topDialog()!!.findViewById<View>(IdRes.homeButton).performClick()
        s.idle()
        assertEquals(View.GONE, s.v<View>(R.id.gameLayout).visibility)
        assertEquals(View.VISIBLE, s.v<View>(R.id.indexLayout).visibility)
        // Leaving through the result dialog's home button deletes the main save, so home no longer
        // resumes the finished board.
        assertNull(NmTestProcess.saved("main_thread"))
    }

    @Test
    fun pairsAndClearedRowsScoreByLevel() {
        // Level 2 doubles every score: a far pair gives 4 × 2 = 8, a near pair 2, and a cleared
        // row 10 × 2 = 20.
        val s = mainGame("- - 4 - - 4 - 3 7  1 2 1 2 1 2 1 2 1", level = 2)
        s.tap(2); s.tap(5)                          // far pair: 4 x level
        assertEquals(8, s.game.score)
        s.tap(7); s.tap(8)                          // near pair (level) that clears row 0 (10 x level)
        assertEquals(8 + 2 + 20, s.game.score)
        // Row 0 is removed once cleared, leaving the nine cells of row 1. Their index fields are
        // renumbered from 0 to 8.
        assertEquals(9, s.game.gameInfoList.size)
        assertEquals((0..8).toList(), s.game.gameInfoList.map { it.index })
    }

    @Test
    fun clearingTheBoardScoresAndStartsTheNextLevelWithItsIntro() {
        val s = mainGame("- - - - - - - 3 7", level = 2, addNumber = 1)
        s.tap(7); s.tap(8, 2000)
        // 2 for the pair, 20 for the row and 2 × 150 = 300 for the board, all at level 2, which
        // gives 322.
        assertEquals(2 + 20 + 2 * 150, s.game.score)    // the row and the board at the level they were cleared on
        assertEquals(3, s.game.level)
        // The next level starts with a new 27-cell board, and the add-row stock goes back to 4.
        assertEquals(27, s.game.gameInfoList.size)
        assertEquals(4, s.game.addNumber)
        assertEquals("3", s.v<TextView>(R.id.tvLevel).text.toString())
        assertEquals("Level 3", s.v<TextView>(R.id.tvLevelIntro).text.toString())
        assertEquals("4", s.v<GameToolsButton>(R.id.btAddNumber).text)
        // Clearing a level puts the rating dialog on top.
        assertTrue(s.topDialog() is RatingDialog)
    }

    @Test
    fun addRowAppendsTheCellsInPlayFourTimesPerBoard() {
        // addNumber is left at its default of 4.
        val s = mainGame("1 - 3  4 5", score = 10)
        s.click(R.id.btAddNumber, 2500)
        // Only the cells still in play (1, 3, 4, 5) are copied after the existing ones. The "-"
        // cell stays in the list but is not copied.
        assertEquals(listOf(1, 1, 3, 4, 5, 1, 3, 4, 5), s.game.gameInfoList.map { it.num })
        assertEquals("3", s.v<GameToolsButton>(R.id.btAddNumber).text)
        // The lowered counter is written to the main save at once, not only on leaving.
        assertEquals(3, NmTestProcess.saved("main_thread")!!.addNumber)
        repeat(3) { s.click(R.id.btAddNumber, 2500) }
        assertEquals("0", s.v<GameToolsButton>(R.id.btAddNumber).text)
        val size = s.game.gameInfoList.size
        // With the counter at 0, a further click leaves the board size unchanged.
        s.click(R.id.btAddNumber, 2500)
        assertEquals(size, s.game.gameInfoList.size)
    }

    @Test
    fun hintsCostATipAndAnEmptyStockIsRefilledByAVideoOrToldThereIsNone() {
        val s = mainGame("1 2 3 3 4")
        s.click(R.id.btTip, 700)
        // The only pair is the two 3s at indices 2 and 3.
        assertEquals(setOf(2, 3), s.game.tipArray!!.toSet())
        // One hint takes one tip, leaving 2 in the stock here.
        assertEquals(2, GameProgress.tipCount())
        assertEquals("2", s.v<GameToolsButton>(R.id.btTip).text)

        GameProgress.setTipCount(0)
        // With an empty stock, the click plays a rewarded video that sets the stock to 3, and the
        // button label follows.
        s.click(R.id.btTip, 700)
        assertEquals(3, GameProgress.tipCount())
        assertEquals("3", s.v<GameToolsButton>(R.id.btTip).text)

        GameProgress.setTipCount(0)
        // fillForTest false leaves no ad to show, so the stock stays at 0 and a "no ad" toast is
        // shown.
        AdManager.fillForTest = false
        s.click(R.id.btTip, 700)
        assertEquals(0, GameProgress.tipCount())
        assertEquals(s.activity.getString(R.string.nm_no_ad), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDebugBuildGrantsTipsWithoutAnAdAndEndsTheGameFromTheToolsCorner() {
        // Marks the app as debuggable before the screen is built, which enables the debug
        // behaviour checked below.
        AppCore.getContext().applicationInfo.flags = AppCore.getContext().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val s = mainGame("1 2 3 3 4")
        GameProgress.setTipCount(0)
        AdManager.fillForTest = false
        // In a debuggable app, the stock refills to 3 even though no ad is available.
        s.click(R.id.btTip, 700)
        assertEquals(3, GameProgress.tipCount())
        // In the debug build, the tools corner ends the game straight to the result dialog.
        s.click(R.id.btGameTools)
        assertTrue(s.game.isFail)
        assertTrue(s.topDialog() is ResultDialog)
    }

    @Test
    fun theFirstBoardWithoutMovesGuidesFromTheHintToAddingARow() {
        // One row alternating 1 and 2 holds no pair, so the guide hand shows on the first board.
        val s = mainGame("1 2 1 2 1 2 1 2 1")
        val hand = s.v<View>(R.id.ivGameHand)
        assertEquals(View.VISIBLE, hand.visibility)
        assertFalse(GameProgress.isHintPending())
        // The hint on a board with no pair opens the overlay without spending a tip; the stock
        // stays at 3.
        s.click(R.id.btTip, 700)
        assertEquals(View.VISIBLE, s.v<View>(R.id.overlay).visibility)
        assertEquals(3, GameProgress.tipCount())
        // Adding a row closes the guide, hiding both the hand and the overlay.
        s.click(R.id.btAddNumber, 2500)
        assertEquals(View.GONE, hand.visibility)
        assertEquals(View.GONE, s.v<View>(R.id.overlay).visibility)
    }

    @Test
    fun scoresRaiseTheBestsAndTheTargetPanelShowsBestOrTargetWithItsTip() {
        // Records one finished main game scoring 1, which the score tip compares against.
        RankingDialog.uploadScore("main", 1)
        val s = mainGame("3 7 5 5 2")
        // The target panel is hidden while the score is still 0.
        assertEquals(View.GONE, s.v<View>(R.id.targetPanel).visibility)
        // Two near pairs at level 1 score 2 in total, which raises the overall, daily, weekly and
        // monthly bests together.
        s.tap(0); s.tap(1); s.tap(2); s.tap(3)
        assertEquals(2, GameProgress.getBestScore())
        assertEquals(2, GameProgress.dailyBest(0))
        assertEquals(2, GameProgress.weeklyBest(0))
        assertEquals(2, GameProgress.monthlyBest(0))
        assertEquals(View.VISIBLE, s.v<View>(R.id.targetPanel).visibility)
        assertEquals("Best", s.v<TextView>(R.id.tvTargetLabel).text.toString())
        assertEquals("2", s.v<TextView>(R.id.tvTargetValue).text.toString())
        // 1 equalled the best finished game, 2 beat it: the first of these tips of the day stays
        assertEquals(today, s.game.scoreTipDate)
        assertEquals("You equalled your record!", s.v<TextView>(IdRes.scoreTipText).text.toString())
    }

    @Test
    fun mainAndDailyGamesAreSavedAndResumed() {
        // Seeds a daily save keyed by today's date, with score 30 and target 400.
        NmTestProcess.board(today, "6 4 1 2", score = 30, target = 400)
        val s = mainGame("3 7 5 2 9")
        s.tap(0); s.tap(1)
        // Back saves asynchronously, so the test runs the looper until the main save shows score
        // 1.
        s.back()
        assertTrue(s.idleUntil { NmTestProcess.saved("main_thread")?.score == 1 })
        assertEquals(View.VISIBLE, s.v<View>(R.id.playButton).visibility)
        s.click(R.id.playButton)
        assertEquals(1, s.game.score)
        // Matched states survive the save and resume, not just the score.
        assertEquals(listOf(2, 2, 0), s.states(0, 1, 2))
        s.back()

        // The action button opens today's daily game from its save.
        s.click(R.id.actionButton)
        s.tap(0); s.tap(1)
        s.back()
        // The daily save goes from 30 to 31 after one near pair at level 1.
        assertTrue(s.idleUntil { NmTestProcess.saved(today)?.score == 31 })
        s.click(R.id.actionButton)
        assertEquals(31, s.game.score)
        assertEquals(400, s.game.targetScore)
    }

    @Test
    fun aDailyGameEndingAtNoPointsStillEndsWithItsProgressOnTheDailyBoard() {
        // A daily board with no pair and no rows to add ends as soon as it opens, with score 0.
        NmTestProcess.board(today, "1 2 1", addNumber = 0, target = 400)
        val s = NmScreen()
        s.click(R.id.actionButton)
        // A daily game ends on LevelProgressDialog rather than ResultDialog.
        assertTrue(s.idleUntil { s.topDialog() is LevelProgressDialog })
        // The 0 is recorded on the daily ("calendar") ranking only, and the main ranking stays
        // empty.
        assertEquals(listOf(0L), RankingDialog.scores("calendar"))
        assertTrue(RankingDialog.scores("main").isEmpty())
        // Unlike the main game, the daily save is kept after the game ends.
        assertNotNull(NmTestProcess.saved(today))
        s.topDialog()!!.findViewById<View>(IdRes.replayButton).performClick()
        s.idle()
        // Replay restarts the same daily game with a new 27-cell board and an add-row stock of 4.
        assertEquals(today, s.game.name)
        assertEquals(27, s.game.gameInfoList.size)
        assertEquals(4, s.game.addNumber)
    }
}
