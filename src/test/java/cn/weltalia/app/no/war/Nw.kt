package cn.weltalia.app.no.war

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.economy.CoinManager
import app.economy.HpManager
import app.economy.OfflineReward
import app.economy.TalentManager
import cn.weltalia.app.no.war.activity.LauncherActivity
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.database.TbImageObj
import cn.weltalia.app.no.war.info.ConfigInfo
import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.utils.LevelManager
import com.ew.nativead.card.NativeAdCardDialog
import com.google.gson.Gson
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.server.AdEasyServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import start.StartHarness
import java.time.Duration

/** Test support: a fresh game on each test's app, and touches, draws and idling. */
object Nw {
    val app: TJApplication get() = RuntimeEnvironment.getApplication() as TJApplication

    /**
     * The app of this test as after a first start: the ad SDK initialised from the stand-in server
     * as TJApplication does it, the stores at their defaults, the launcher's import of local.config.
     * Objects keep their fields between tests in one run, so they are set back here.
     */
    fun fresh() {
        StartHarness.endEarlierTests()
        resetAds()
        NativeAdCardDialog.isConfigSuccess = false
        AdEasyServer.start(0)
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        info.metaData = Bundle(info.metaData).apply { putString("adEasyServerUrl", AdEasyServer.baseUrl()) }
        initAds()
        LevelManager.levelConfigInfo = LevelConfigInfo()
        intArrayOf(1, 0, 0, 0, 1, 1).forEachIndexed { index, level -> TalentManager.setLevel(index, level) }
        HpManager.setHp(0)
        OfflineReward.claimOfflineCoin()
        CoinManager.setCoin(0)
        val config = app.assets.open("local.config").bufferedReader().readText()
        LauncherActivity().loadLocalItemData(Gson().fromJson(config, ConfigInfo::class.java), TbImageObj.TYPE_1)
    }

    /** The ad SDK keeps its state in statics for the process: a test starts it anew, as a process start does. */
    fun resetAds() {
        mapOf("initialized" to false, "offlineMode" to false, "testMode" to false, "activityCreated" to false,
            "interstitialCount" to 0, "lastInterstitialTime" to 0L, "olParameters" to mutableMapOf<String, Any>()).forEach { (name, value) ->
            ADEasy::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        (ADEasy::class.java.getDeclaredField("instanceMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        AdConfig.adConfig.insCtrl = AdConfig.InsCtrl()
        AdConfig.adConfig.bannerCtrl = AdConfig.BannerCtrl()
    }

    /**
     * ADEasy.init as TJApplication.onCreate calls it, waiting for the served config: the app's own
     * init, started before the server, may end first without it.
     */
    fun initAds() {
        ADEasy.setChannel("mi")
        ADEasy.init(app, app)
        var tries = 0
        while (!ADEasy.isInit() || AdConfig.adConfig.getAppConfig("mi") == null) {
            assertTrue("ad SDK init timed out", tries++ < 1000)
            idle(10)
            Thread.sleep(10)
        }
    }

    /** Serves levels of the given type from the given index on. */
    fun level(type: Int, index: Int) {
        LevelManager.levelConfigInfo = LevelConfigInfo().apply {
            this.type = type
            lastType = type
            repeat(index) { addLevel() }
        }
    }

    fun main(): ActivityController<MainActivity> =
        StartHarness.track(Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true))

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Draws the view once (the board lays itself out on its first draw). */
    fun draw(view: View) {
        view.draw(Canvas(Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)))
    }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A press moving through the given points, then released. */
    fun drag(view: View, vararg points: Pair<Float, Float>) {
        touch(view, MotionEvent.ACTION_DOWN, points[0].first, points[0].second)
        points.drop(1).forEach { touch(view, MotionEvent.ACTION_MOVE, it.first, it.second) }
        touch(view, MotionEvent.ACTION_UP, points.last().first, points.last().second)
    }

    fun cell(board: GameViewNew, row: Int, col: Int): Pair<Float, Float> {
        val cc = board.canvasConfig
        return Pair(cc.leftAreaRight + col * (cc.cellSize + cc.gap) + cc.cellSize / 2,
            cc.topAreaBottom + row * (cc.cellSize + cc.gap) + cc.cellSize / 2)
    }

    fun tapCell(board: GameViewNew, row: Int, col: Int) = drag(board, cell(board, row, col))

    /** A drag along one row from the first to the last given column. */
    fun dragRow(board: GameViewNew, row: Int, cols: IntRange) = drag(board, *cols.map { cell(board, row, it) }.toTypedArray())

    /** The board's answer and player marks, as the view holds them. */
    fun answer(board: GameViewNew): Array<IntArray> = sudoku(board).data

    fun marks(board: GameViewNew): Array<IntArray> = sudoku(board).userData

    private fun sudoku(board: GameViewNew) = GameViewNew::class.java.getDeclaredField("sudokuInfo")
        .apply { isAccessible = true }.get(board) as cn.weltalia.app.no.war.info.SudokuInfo
}

/** Clicks as a player does: after the double-tap guard's interval. */
fun View.tap() {
    Nw.idle(400)
    performClick()
}

/** The main screen with the level of [type] and [index] started by the begin boxes, its board drawn. */
fun startGame(type: Int = 1, index: Int = 0): Pair<MainActivity, GameViewNew> {
    Nw.level(type, index)
    return begin(Nw.main().get())
}

/** The home screen's level started by its begin boxes, its board drawn. */
fun begin(main: MainActivity): Pair<MainActivity, GameViewNew> {
    val begin = main.findViewById<View>(R.id.beginAnimView)
    val size = com.tjbaobao.framework.utils.Tools.dpToPx(50f)
    val left = (begin.width - 5 * size) / 2
    val y = begin.height * 0.7f + size / 2
    Nw.drag(begin, *(0..4).map { Pair(left + size * (it + 0.5f), y) }.toTypedArray())
    Nw.idle(1500)
    val board = main.findViewById<GameViewNew>(R.id.gameView)
    Nw.draw(board)
    Nw.idle(1000)
    return Pair(main, board)
}

/** Fills every filled cell of the answer, one tap at a time, letting lines pop in between. */
fun solve(board: GameViewNew) {
    while (true) {
        Nw.draw(board)
        val answer = Nw.answer(board)
        val marks = Nw.marks(board)
        val target = answer.indices.flatMap { r -> answer[r].indices.map { c -> Pair(r, c) } }
            .firstOrNull { (r, c) -> answer[r][c] == 1 && marks[r][c] == 0 } ?: break
        Nw.tapCell(board, target.first, target.second)
        Nw.idle(1500)
    }
    Nw.idle(2000)
}
