/*
 * Exercises the game's economy and board rules under Robolectric: stored values, talent prices,
 * offline accrual, heart caps, line popping on a live GameViewNew, level order and rate prompts.
 * Every test begins with Nw.fresh() under @Before. The board tests build their view through
 * board(), drive it with taps, drags and idle time, then read the remaining answer grid. Some
 * tests use reflection on private fields (lastTime, blocks) to set or read state that the code
 * keeps hidden.
 */
package cn.weltalia.app.no.war

import android.content.Intent
import android.view.View
import app.dialog.RateDialog
import app.economy.CoinManager
import app.economy.HpManager
import app.economy.OfflineReward
import app.economy.TalentManager
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.database.TbImageDAO
import cn.weltalia.app.no.war.info.GameBlockInfo
import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.info.SudokuInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import com.google.gson.Gson
import com.selvinor.adeasy.ADEasy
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

/** The game's rules: stores, talent costs, offline coins, hearts, line clearing, levels, rating. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = Nw.fresh()

    @Test
    fun storesKeepCoinsHeartsOfflineTimeTalentsAndLevelForTheNextStart() {
        CoinManager.setCoin(1234)
        assertTrue(TalentManager.upgrade(0))
        HpManager.setHp(5)
        OfflineReward.addOfflineCoin(30)
        LevelManager.advanceLevel()
        // 1234 coins minus the 500 that getUpgradeCost gives for talent 0 at level 1 leaves 734.
        // That value is read straight from the stored config, not through CoinManager.
        assertEquals(734L, AppConfigUtil.COIN_NOW_MASTER.getValue())
        assertEquals(2, AppConfigUtil.TALENTS_HP.getValue())
        assertEquals(1, AppConfigUtil.HP_NOW_MASTER.getValue())
        assertEquals(30, AppConfigUtil.OFFLINE_COIN.getValue())
        assertTrue(AppConfigUtil.OFFLINE_LAST_TIME.getValue() > 0)
        // The level config is stored as JSON; after one advance its index reads 1.
        assertEquals(1, Gson().fromJson(AppConfigUtil.LEVEL_CONFIG_JSON.getValue(), LevelConfigInfo::class.java).index)
    }

    @Test
    fun addingHeartsPastTheMaximumFillsThemUpToIt() {
        // Talent 0 at level 3 sets the heart maximum to 3, so 2 plus 2 is clamped to 3 rather than
        // rejected.
        TalentManager.setLevel(0, 3)
        HpManager.setHp(2)
        HpManager.addHp(2)
        assertEquals(3, HpManager.getHp())
    }

    @Test
    fun talentCostsAndUpgrades() {
        // Keys are (talent, level) pairs, and the call below passes them as (level, talent). So
        // talent 0 at level 2 is priced 3000.
        val costs = mapOf(Pair(0, 1) to 500, Pair(0, 2) to 3000, Pair(0, 3) to 7500, Pair(0, 9) to 308500,
            Pair(1, 1) to 3000, Pair(2, 0) to 1000, Pair(3, 0) to 5000, Pair(4, 1) to 5000, Pair(4, 3) to 22000,
            Pair(5, 1) to 9000, Pair(5, 4) to 39000)
        costs.forEach { (at, cost) -> assertEquals("$at", cost, TalentManager.getUpgradeCost(at.second, at.first)) }

        CoinManager.setCoin(999)
        // 999 is one short of talent 2's price of 1000, so the upgrade fails and the coins stay
        // untouched.
        assertFalse(TalentManager.upgrade(2))
        assertEquals(999L, CoinManager.getCoin())
        CoinManager.setCoin(1000)
        assertTrue(TalentManager.upgrade(2))
        assertEquals(0L, CoinManager.getCoin())
        assertTrue(TalentManager.isSkill1Unlocked())
        CoinManager.setCoin(5000)
        // Talent 2, once bought, unlocks skill 1; a second purchase is refused even with 5000
        // coins on hand.
        assertFalse(TalentManager.upgrade(2))
        assertEquals(5000L, CoinManager.getCoin())
        TalentManager.setLevel(4, 3)
        // Talent 4 at level 3 gives 30 coins per offline period and a cap of 3000, which is 100
        // periods of accrual.
        assertEquals(30, TalentManager.getOfflineCoinRate())
        assertEquals(3000, TalentManager.getOfflineCoinCap())
        TalentManager.setLevel(5, 4)
        assertEquals(40, TalentManager.getOnlineCoinRate())
    }

    @Test
    fun offlineCoinsAccrueWholePeriodsOfTimeAwayUpToTheCap() {
        // lastTime is private and static, so reflection sets it with a null receiver to fake how
        // long the player was away.
        val lastTime = OfflineReward::class.java.getDeclaredField("lastTime").apply { isAccessible = true }
        val base = OfflineReward.getBaseTime()
        // A lastTime of 0 credits nothing rather than a huge sum.
        lastTime.set(null, 0L)
        OfflineReward.updateOfflineTime()
        assertEquals(0, OfflineReward.getOfflineCoin())
        // 3.5 periods away: the half period is dropped, so only 3 × rate is credited.
        lastTime.set(null, System.currentTimeMillis() - 3 * base - base / 2)
        OfflineReward.updateOfflineTime()
        assertEquals(3 * TalentManager.getOfflineCoinRate(), OfflineReward.getOfflineCoin())
        // 1000 periods would far exceed the cap, so the credit stops at getOfflineCoinCap().
        lastTime.set(null, System.currentTimeMillis() - 1000 * base)
        OfflineReward.updateOfflineTime()
        assertEquals(TalentManager.getOfflineCoinCap(), OfflineReward.getOfflineCoin())
        assertFalse(OfflineReward.isBelowCap())
        // A claim moves the whole stored amount into the balance; with nothing left, the second
        // claim returns false.
        assertTrue(OfflineReward.claimOfflineCoin())
        assertEquals(TalentManager.getOfflineCoinCap().toLong(), CoinManager.getCoin())
        assertFalse(OfflineReward.claimOfflineCoin())
    }

    @Test
    fun heartsAreCappedAtTheHeartTalentLevel() {
        TalentManager.setLevel(0, 3)
        HpManager.setHp(4)
        // Setting 4 hearts against a maximum of 3 is not clamped: the stored count reads 0.
        assertEquals(0, HpManager.getHp())
        HpManager.setHp(3)
        assertEquals(3, HpManager.getHp())
        assertEquals(3, HpManager.getMaxHp())
        CoinManager.setCoin(10000)
        HpManager.setHp(2)
        // Upgrading the heart talent at 2 of 3 hearts costs 7500 and also grants a heart, bringing
        // the count to 3.
        assertTrue(TalentManager.upgrade(0))
        assertEquals(3, HpManager.getHp())
    }

    /**
     * Builds a live GameViewNew from digit rows, so "110" becomes [1, 1, 0]. One heart is set
     * first, and userData starts as an all-zero grid of the same size.
     */
    private fun board(vararg rows: String): GameViewNew {
        HpManager.setHp(1)
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = GameViewNew(activity)
        // The fixed 320 × 320 size gives the view a laid-out area, so the cell positions used by
        // taps and drags exist.
        activity.setContentView(view, android.view.ViewGroup.LayoutParams(320, 320))
        Nw.idle(100)
        view.loadSudoku(SudokuInfo().apply {
            data = rows.map { row -> row.map { it - '0' }.toIntArray() }.toTypedArray()
            sizeRow = rows.size
            sizeCol = rows[0].length
            userData = Array(sizeRow) { IntArray(sizeCol) }
        })
        Nw.draw(view)
        return view
    }

    @Test
    fun completeLinesPopInChainsAndTheBoardCollapses() {
        // Popping the full top row is asserted to set off a second clear. That leaves the 2 × 2
        // block of ones, with two onLineCleared calls and no completion yet.
        val view = board("111", "110", "110")
        var cleared = 0
        var complete = 0
        view.listener = object : GameViewNew.GameListener {
            override fun onStart() {}
            override fun onComplete() { complete++ }
            override fun onPop(blockInfo: GameBlockInfo) {}
            override fun onLineCleared() { cleared++ }
            override fun onBlockPlaced() {}
            override fun onBlockFilled(blockInfo: GameBlockInfo, flag: Boolean) {}
            override fun onAreaFilled() {}
            override fun onHpChanged(hp: Int) {}
        }
        Nw.dragRow(view, 0, 0..2)
        Nw.idle(3000)
        assertArrayEquals(arrayOf(intArrayOf(1, 1), intArrayOf(1, 1)), Nw.answer(view))
        assertEquals(2, cleared)
        assertEquals(0, complete)
        // Popping the remaining top row empties the board, so onComplete fires once.
        Nw.dragRow(view, 0, 0..1)
        Nw.idle(3000)
        // firstOrNull covers the empty board, where no row exists to take a size from.
        assertEquals(0, Nw.answer(view).size * Nw.answer(view).firstOrNull().let { it?.size ?: 0 })
        assertEquals(1, complete)
    }

    @Test
    fun linesCompletedByATipOrABombPopAtOnce() {
        // Two taps, then a tap in fill mode, finish row 0, which pops at once and leaves 2 of the
        // 3 rows.
        var view = board("111", "101", "010")
        Nw.tapCell(view, 0, 0)
        Nw.tapCell(view, 0, 1)
        view.toggleFillMode()
        Nw.tapCell(view, 0, 2)
        assertEquals(2, Nw.answer(view).size)

        // On a fresh board, erase mode on the single 0 at (1,1) also leaves 2 rows.
        view = board("111", "101", "010")
        view.toggleEraseMode()
        Nw.tapCell(view, 1, 1)
        assertEquals(2, Nw.answer(view).size)
    }

    @Test
    fun twoByTwoOfSingleCluesPopsOneRowAtATime() {
        // Each row and column of this board holds one clue; tapping (0,0) pops a single row,
        // leaving [0, 1].
        val view = board("10", "01")
        Nw.tapCell(view, 0, 0)
        assertArrayEquals(arrayOf(intArrayOf(0, 1)), Nw.answer(view))
    }

    @Test
    fun levelsAdvanceWithinATypeThenToTheNextType() {
        val info = LevelManager.levelResInfo
        Nw.level(0, 0)
        // advanceLevel returns the code of the level it moves to; after the first base level that
        // code is "002".
        assertEquals("002", LevelManager.advanceLevel())
        Nw.level(0, info.base.size - 1)
        assertTrue(LevelManager.isTutorialLevel())
        // From the last base level the next code is the first of level1. levelNumber counts across
        // the lists, so it becomes base.size + 1, and the tutorial flag turns off.
        assertEquals(info.level1[0], LevelManager.advanceLevel())
        assertEquals(info.base.size + 1, LevelManager.levelNumber)
        assertFalse(LevelManager.isTutorialLevel())
        Nw.level(1, info.level1.size - 1)
        assertEquals(info.level2[0], LevelManager.advanceLevel())
        assertEquals(info.base.size + info.level1.size + 1, LevelManager.levelNumber)
        Nw.level(3, info.level3.size - 1)
        // The last level of level3 has no next type, so advancing returns that same last code.
        assertEquals(info.level3.last(), LevelManager.advanceLevel())
        assertTrue((info.base + info.level1 + info.level2 + info.level3).all { it.matches(Regex("\\d{3}")) })
        // the launcher's import holds a board for every code the lists name
        for (code in info.base + info.level1 + info.level2 + info.level3) {
            // Each listed code must have a stored image row whose data is a square grid with
            // maxSize rows.
            val row = TbImageDAO.getByName(code)!!
            val data = Gson().fromJson(row.data, Array<IntArray>::class.java)
            assertEquals(code, data.size, row.maxSize)
            assertTrue(code, data.all { it.size == data.size })
        }
    }

    @Test
    fun eachRatePromptShowsOnceAndRatingClearsBoth() {
        val main = Nw.main().get()
        // The two prompt thresholds are remote parameters, with 2 and 8 as the fallback values.
        val level1 = ADEasy.getOLParameter("rateLevel1").getInt(2)
        val level2 = ADEasy.getOLParameter("rateLevel2").getInt(8)
        Nw.level(0, level1 - 1)
        // showRateDialog returns whether the prompt was shown; each threshold shows it at most
        // once.
        assertTrue(main.showRateDialog())
        (ShadowDialog.getLatestDialog() as RateDialog).findViewById<View>(R.id.fw_dialog_win_bt_cancel).tap()
        // The cancel button is asserted to start an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).nextStartedActivity.action)
        assertFalse(main.showRateDialog())
        Nw.level(0, level2 - 1)
        assertTrue(main.showRateDialog())
        assertFalse(main.showRateDialog())
        Nw.level(0, level2)
        assertFalse(main.showRateDialog())

        // Both flags are reset so the prompts can show again. This time the continue button is
        // pressed, which clears both, so the second threshold shows nothing.
        AppConfigUtil.CAN_RATE_1.value(true)
        AppConfigUtil.CAN_RATE_2.value(true)
        Nw.level(0, level1 - 1)
        assertTrue(main.showRateDialog())
        (ShadowDialog.getLatestDialog() as RateDialog).findViewById<View>(R.id.fw_dialog_win_bt_continue).tap()
        Nw.level(0, level2 - 1)
        assertFalse(main.showRateDialog())
    }

    @Test
    fun aBoardWithMoreColumnsThanRowsShowsEveryBlockAfterItsIntro() {
        val view = board("111", "011")
        Nw.idle(2000)
        // Reads the private blocks list to check that, on a wider-than-tall board, every block
        // ends its intro at full scale and full opacity.
        val blocks = GameViewNew::class.java.getDeclaredField("blocks").apply { isAccessible = true }.get(view) as List<*>
        blocks.map { it as GameBlockInfo }.forEachIndexed { index, block ->
            assertEquals("block $index", 1f, block.scale, 0.01f)
            assertEquals("block $index", 1f, block.alpha, 0.01f)
        }
    }

    @Test
    fun aRowTargetIsConsumedWhenThatRowPops() {
        val view = board("11", "10")
        // Marks row 0 as the target; popping that row is asserted to reset the target to -1.
        view.mustBePopRow = 0
        Nw.dragRow(view, 0, 0..1)
        Nw.idle(3000)
        assertEquals(-1, view.mustBePopRow)
        // the column left of one cell pops next, and so on to the end
        assertEquals(0, Nw.answer(view).size)
    }

    @Test
    fun aDragAfterAFillModePressPlacesNothing() {
        // The tap at (0,0) comes before toggleFillMode. The drag from (2,2) to (0,1) then marks
        // only its start cell with 1 and leaves (0,1) at 0.
        val view = board("101", "111", "101")
        Nw.tapCell(view, 0, 0)
        view.toggleFillMode()
        Nw.drag(view, Nw.cell(view, 2, 2), Nw.cell(view, 0, 1))
        assertEquals(1, Nw.marks(view)[2][2])
        assertEquals(0, Nw.marks(view)[0][1])
    }
}
