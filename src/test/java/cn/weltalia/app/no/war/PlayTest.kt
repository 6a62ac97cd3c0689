/*
 * Robolectric tests that play the game screen through real touches on the board view and clicks on
 * its controls, then read back what changed. Each test starts from Nw.fresh, then startGame serves
 * a level, drags across the begin boxes and draws the board, returning the activity and its
 * GameViewNew. Checks read the board's answer and player marks through reflection, along with the
 * coin, heart, talent and setting stores, the shadowed sound pool and vibrator, toasts and the
 * latest dialog. Order matters: the board must be drawn before cell positions are valid, and the
 * main looper must be idled before checking anything that arrives by animation or delayed work.
 */
package cn.weltalia.app.no.war

import android.media.SoundPool
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.economy.CoinManager
import app.economy.HpManager
import app.economy.TalentManager
import cn.weltalia.app.no.war.canvas.CoinAddAnimView
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.info.GameRectInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.AdEasyTestSupport
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Play: from the begin boxes through moves, pops, the skills and the pause dialog. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Runs before every test, so tests that change talents or hearts must do it after this and
     * before startGame.
     */
    @Before
    fun setUp() = Nw.fresh()

    /**
     * Reads a private list of the board by field name; each element's stateArray numbers are one
     * line's clue runs. For example, the answer row 1,1,0,1,1 gives the clue [2, 2].
     */
    private fun clues(board: GameViewNew, field: String) =
        (GameViewNew::class.java.getDeclaredField(field).apply { isAccessible = true }.get(board) as List<*>)
            .map { (it as GameRectInfo).stateArray.map { s -> s.num } }

    /**
     * soundPoolPlayer is a Kotlin lazy property, so its backing field carries the $delegate suffix
     * and holds a Lazy. Reading value creates the player if needed, and its private soundPool is
     * then pulled out so its shadow can be checked.
     */
    private fun soundPool(main: MainActivity): SoundPool {
        val player = (MainActivity::class.java.getDeclaredField("soundPoolPlayer\$delegate")
            .apply { isAccessible = true }.get(main) as Lazy<*>).value!!
        return player.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(player) as SoundPool
    }

    @Test
    fun beginBoxesOpenTheLevelBoardWithItsClues() {
        val (main, board) = startGame(0, 0)
        assertTrue(main.findViewById<View>(R.id.gameLayout).isShown)
        assertEquals("Basic 1", main.findViewById<TextView>(R.id.tvGameLevel).text.toString())
        assertArrayEquals(intArrayOf(1, 1, 0, 1, 1), Nw.answer(board)[0])
        // Rows are listed top to bottom and columns left to right, five each, matching the
        // five-cell rows of this first basic level.
        assertEquals(listOf(listOf(2, 2), listOf(3, 1), listOf(5), listOf(1, 1, 1), listOf(3)), clues(board, "rowRects"))
        assertEquals(listOf(listOf(4), listOf(3, 1), listOf(4), listOf(1, 1, 1), listOf(4)), clues(board, "colRects"))
    }

    @Test
    fun coinsAddedWhileTheCoinViewIsDetachedRiseOnceItIsBack() {
        val (main, _) = startGame()
        val coins = main.findViewById<CoinAddAnimView>(R.id.coinAddAnimView)
        val parent = coins.parent as ViewGroup
        // Detaching before addCoin checks that coins queued while the view is off the window are
        // kept, not dropped.
        parent.removeView(coins)
        coins.addCoin(10)
        // the queue is drained on the view's timer thread
        val queue = CoinAddAnimView::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(coins) as List<*>
        // The empty check holds the list's own lock, so it does not read the list while the other
        // thread changes it.
        AdEasyTestSupport.waitUntil { synchronized(queue) { queue.isEmpty() } }
        parent.addView(coins)
        Nw.idle(100)
        val rising = CoinAddAnimView::class.java.getDeclaredField("floatingItems").apply { isAccessible = true }.get(coins)
        // Exactly one rising item: the ten coins arrive as a single item once attached, neither
        // lost nor repeated.
        assertEquals(1, (rising as List<*>).size)
    }

    @Test
    fun rightMoveFillsPaysSoundsAndVibrates() {
        val (main, board) = startGame()
        // The shadow pool reports nothing as loaded until told; firing the load callback for
        // tint_more lets the app's play call reach it.
        shadowOf(soundPool(main)).notifyResourceLoaded(R.raw.tint_more, true)
        val vibrator = shadowOf(main.getSystemService(Vibrator::class.java))
        Nw.tapCell(board, 0, 1)
        // Checked before any idling: the 10 ms vibration ends as soon as the shadow clock moves
        // on.
        assertTrue(vibrator.isVibrating)
        assertEquals(10L, vibrator.milliseconds)
        Nw.idle(500)
        assertEquals(1, Nw.marks(board)[0][1])
        // Coins start at 0 after fresh, so one right cell pays exactly one online coin rate.
        assertEquals(TalentManager.getOnlineCoinRate().toLong(), CoinManager.getCoin())
        assertTrue(shadowOf(soundPool(main)).wasResourcePlayed(R.raw.tint_more))

        AppConfigUtil.SETTING_SOUND_SWITCH.value(false)
        AppConfigUtil.SETTING_SHOCK_SWITCH.value(false)
        // Clears the record of the earlier play, so the check below sees only what the second tap
        // does.
        shadowOf(soundPool(main)).clearPlayed()
        Nw.tapCell(board, 0, 2)
        assertFalse(vibrator.isVibrating)
        Nw.idle(500)
        assertEquals(1, Nw.marks(board)[0][2])
        assertFalse(shadowOf(soundPool(main)).wasResourcePlayed(R.raw.tint_more))
    }

    /**
     * The resource id the ImageView's drawable was created from, used to tell heart icons apart.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun wrongMoveMarksTheErrorAndCostsAHeartOutsideTutorials() {
        // Talent 0 at level 3 and three hearts make the board open with three hearts shown and the
        // fourth gone.
        TalentManager.setLevel(0, 3)
        HpManager.setHp(3)
        val (main, board) = startGame()
        val hearts = listOf(R.id.ivHp1, R.id.ivHp2, R.id.ivHp3, R.id.ivHp4).map { main.findViewById<View>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), hearts.map { it.visibility })
        // the hearts fill on the first beat of the heart timer (a timer thread)
        for (i in 0..100) if (icon(hearts[2]) != R.drawable.ic_life_2) { Thread.sleep(20); Nw.idle(500) }
        assertEquals(R.drawable.ic_life_2, icon(hearts[2]))
        // Cell (0,0) is empty in this level's answer, so filling it is wrong: the mark becomes -1,
        // one error mark is added, and hearts drop from 3 to 2.
        Nw.tapCell(board, 0, 0)
        assertEquals(-1, Nw.marks(board)[0][0])
        assertEquals(1, (GameViewNew::class.java.getDeclaredField("errorMarks").apply { isAccessible = true }.get(board) as List<*>).size)
        assertEquals(2, HpManager.getHp())
        Nw.idle(1000)
        assertEquals(R.drawable.ic_life_4, icon(hearts[2]))
        assertEquals(R.drawable.ic_life_2, icon(hearts[1]))
        assertEquals(0L, CoinManager.getCoin())
        // With hearts left, a wrong move opens no dialog.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)

        // Type 0 index 1 is a tutorial level: a single heart icon and the new tip are shown,
        // tapping the heart explains the protection, and a wrong tap leaves the hearts at 2.
        val (tutorialMain, tutorial) = startGame(0, 1)
        assertEquals(R.drawable.ic_life_3, icon(tutorialMain.findViewById(R.id.ivHp)))
        assertEquals(View.VISIBLE, tutorialMain.findViewById<View>(R.id.tvNewTip).visibility)
        tutorialMain.findViewById<View>(R.id.ivHp).performClick()
        assertEquals(main.getString(R.string.game_hp_protect), ShadowToast.getTextOfLatestToast())
        Nw.tapCell(tutorial, 0, 0)
        assertEquals(2, HpManager.getHp())
    }

    @Test
    fun crossModeMarksEmptyCells() {
        val (main, board) = startGame()
        // ivPaint2 switches to cross mode, which the second selection marker shows.
        main.findViewById<View>(R.id.ivPaint2).tap()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivPaintSelect2).visibility)
        Nw.tapCell(board, 0, 0)
        assertEquals(-1, Nw.marks(board)[0][0])
        // A cross on an empty cell is a right move, so the heart the game starts with under the
        // default talents is kept.
        assertEquals(1, HpManager.getHp())
        main.findViewById<View>(R.id.ivPaint1).tap()
        Nw.tapCell(board, 0, 1)
        assertEquals(1, Nw.marks(board)[0][1])
    }

    @Test
    fun aDragKeepsToTheAxisItFirstMovesAlong() {
        // Turned off so the first level's tutorial overlay does not take the touches meant for the
        // board.
        AppConfigUtil.CAN_SHOW_TUTORIALS.value(false)
        val (_, board) = startGame(0, 0)
        // The drag first moves right along row 4, so the last point in row 3 is held to that row
        // and (3,2) stays unmarked.
        Nw.drag(board, Nw.cell(board, 4, 2), Nw.cell(board, 4, 3), Nw.cell(board, 3, 2))
        assertEquals(listOf(1, 1, 0), listOf(Nw.marks(board)[4][2], Nw.marks(board)[4][3], Nw.marks(board)[3][2]))
    }

    @Test
    fun completeLinesPopPayTheRoundAgainAndTheBoardShrinks() {
        val (_, board) = startGame()
        // Filling columns 1 to 4 completes row 0, which pops; the board drops to five rows, with a
        // new six-cell row 0.
        Nw.dragRow(board, 0, 1..4)
        Nw.idle(2000)
        assertEquals(5, Nw.answer(board).size)
        assertArrayEquals(intArrayOf(1, 1, 0, 0, 1, 1), Nw.answer(board)[0])
        // The four fills each pay the online rate and the pop pays the round again: 4 + 4 gives 8
        // × rate.
        assertEquals(8L * TalentManager.getOnlineCoinRate(), CoinManager.getCoin())
    }

    @Test
    fun levelEndsWhenAllLinesAreGoneAndTheEventsAreRecorded() {
        // Both recorders keep earlier events, so the counts taken now let only this game's events
        // be checked.
        val abTest = ABTest.getInstance(null).events.size
        val umeng = MobclickAgent.getEvents().size
        val (_, board) = startGame()
        solve(board)
        // The smaller of the row count and the first row's width, taken as 0 when no rows are
        // left, is zero once every line has popped.
        assertEquals(0, Nw.answer(board).size.coerceAtMost(Nw.answer(board).firstOrNull()?.size ?: 0))
        assertTrue(ShadowDialog.getLatestDialog() is cn.weltalia.app.no.war.dialog.GameWinDialog)
        assertTrue(cn.weltalia.app.no.war.database.TbImageDAO.getByName(LevelManager.levelName)!!.isFinish)

        val events = ABTest.getInstance(null).events.drop(abTest).map { it.toString() }
        // Matched as prefixes: level_begin ends at a comma because more fields follow its data.
        for (event in listOf("onAdLoad {value=video_mi}", "onAdShow {value=banner_mi}", "level_begin {data=291,",
                "level_end {value=291}", "user_coin {value=${CoinManager.getCoin()}}")) {
            assertTrue(event, events.any { it.startsWith(event) })
        }
        // Only the three level and bonus events are kept, and they must come in this order with
        // the final coin total.
        assertEquals(listOf("startLevel {level=291}", "bonus {coin=${CoinManager.getCoin()}, trigger=1}", "finishLevel {level=291}"),
            MobclickAgent.getEvents().drop(umeng).map { it.toString() }.filter { it.matches(Regex("(startLevel|finishLevel|bonus) .*")) })
    }

    @Test
    fun tipSkillLockedUsedAndBought() {
        val (main, board) = startGame()
        val tip = main.findViewById<View>(R.id.ivPrompt)
        tip.tap()
        // With talent 2 still at 0, the tip skill is locked and only shows a toast.
        assertEquals(main.getString(R.string.skill_unlock_tip), ShadowToast.getTextOfLatestToast())

        TalentManager.setLevel(2, 1)
        // Raising talent 2 takes effect only after the game layout reloads, which then shows three
        // tips.
        main.findViewById<cn.weltalia.app.no.war.ui.GameLayout>(R.id.gameLayout).loadData()
        Nw.draw(board)
        Nw.idle(1000)
        assertEquals("3", main.findViewById<TextView>(R.id.tvPromptNum).text.toString())
        tip.tap()
        // With the tip armed, a tap on a filled cell marks it without costing a heart, and the tip
        // count drops from 3 to 2.
        Nw.tapCell(board, 0, 1)
        assertEquals(1, Nw.marks(board)[0][1])
        assertEquals(2, AppConfigUtil.SKILL_TIP_NUM.value())
        assertEquals(1, HpManager.getHp())

        AppConfigUtil.SKILL_TIP_NUM.value(0)
        // With no tips left, the tip button opens the buy dialog; buying once closes it and
        // restores three tips after the ad's 5000 ms.
        tip.tap()
        val buy = ShadowDialog.getLatestDialog()
        buy.findViewById<View>(R.id.tvBuyOnce).tap()
        Nw.idle(5000)
        assertFalse(buy.isShowing)
        assertEquals(3, AppConfigUtil.SKILL_TIP_NUM.value())
    }

    @Test
    fun bombSkillSolvesAnAreaAndIsBought() {
        val (main, board) = startGame()
        val bomb = main.findViewById<View>(R.id.ivBomb)
        bomb.tap()
        assertEquals(main.getString(R.string.skill_unlock_tip), ShadowToast.getTextOfLatestToast())

        TalentManager.setLevel(3, 1)
        main.findViewById<cn.weltalia.app.no.war.ui.GameLayout>(R.id.gameLayout).loadData()
        Nw.draw(board)
        Nw.idle(1000)
        bomb.tap()
        // A bomb on (2,2) reveals the 3×3 block around it, rows and columns 1 to 3, empty cells
        // included, so every mark there equals the answer.
        Nw.tapCell(board, 2, 2)
        Nw.idle(100)
        val answer = Nw.answer(board)
        for (r in 1..3) for (c in 1..3) assertEquals(answer[r][c], Nw.marks(board)[r][c])
        assertEquals(0, AppConfigUtil.SKILL_BOMB_NUM.value())

        // With no bombs left, the bomb button opens the buy dialog, and buying adds one bomb.
        bomb.tap()
        val buy = ShadowDialog.getLatestDialog()
        buy.findViewById<View>(R.id.tvBuyBomb).tap()
        Nw.idle(5000)
        assertFalse(buy.isShowing)
        assertEquals(1, AppConfigUtil.SKILL_BOMB_NUM.value())
    }

    @Test
    fun pauseDialogSwitchesContinueAndHome() {
        val (main, _) = startGame()
        main.findViewById<View>(R.id.ivPause).tap()
        val pause = ShadowDialog.getLatestDialog()
        assertTrue(pause.isShowing)
        pause.findViewById<View>(R.id.ivSound).tap()
        // The sound button in the pause dialog turns the sound setting off.
        assertFalse(AppConfigUtil.SETTING_SOUND_SWITCH.value())
        pause.findViewById<View>(R.id.fw_dialog_win_bt_continue).tap()
        assertFalse(pause.isShowing)
        assertTrue(main.findViewById<View>(R.id.gameLayout).isShown)

        // Waits out the same 400 ms that tap uses before the back press.
        Nw.idle(400)
        // Back during play reopens the same pause dialog instead of leaving the game.
        main.onBackPressed()
        assertTrue(pause.isShowing)
        pause.findViewById<View>(R.id.fw_dialog_win_bt_cancel).tap()
        Nw.idle(2000)
        assertFalse(main.findViewById<View>(R.id.gameLayout).isShown)
        // Cancel returns to the home screen: the game layout is hidden and the index layout is
        // slid back to translation 0.
        assertEquals(0f, main.findViewById<View>(R.id.indexLayout).translationX)
    }
}
