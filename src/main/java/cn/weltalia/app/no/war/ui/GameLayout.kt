/*
 * Hosts one puzzle level: it inflates the game screen, fills a GameViewNew with the level's grid,
 * and turns the view's events into coin, HP, skill-count and analytics updates. loadData reads the
 * current level from TbImageDAO, rebuilds the board, refreshes the coin and heart widgets, and
 * installs a fresh GameViewCallback. That callback keeps the per-level coin running totals in step
 * with CoinManager and reports results to the host through GameLayoutListener. The host must call
 * setSoundPool before play starts, because the callback plays sounds on each fill and clear.
 * nextLevel and replay both end by calling loadData.
 */
package cn.weltalia.app.no.war.ui

import app.BuildConfig
import app.dialog.TalentsBuyDialog
import app.economy.CoinManager
import app.economy.HpManager
import app.economy.TalentManager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.canvas.CoinAddAnimView
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.canvas.ParticleAnimView
import cn.weltalia.app.no.war.database.TbImageDAO
import cn.weltalia.app.no.war.info.GameBlockInfo
import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.info.SudokuInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import cn.weltalia.app.no.war.utils.SoundPoolPlayer

import com.ew.nativead.card.NativeAdCardHelper
import com.google.gson.Gson
import com.logic.pop.sudoku.brain.mi.R as Res
import com.tjbaobao.framework.utils.ConstantUtil
import com.tjbaobao.framework.utils.ImageUtil
import com.tjbaobao.framework.utils.Tools
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.ADEasy
import com.umeng.analytics.MobclickAgent
import com.umeng.analytics.game.UMGameAgent

import java.util.Locale

/**
 * The constructor inflates the layout and wires every button in init, so views can be looked up as
 * soon as construction ends.
 */
class GameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var listener: GameLayoutListener? = null
    /**
     * Cached coin total that the callback adds to and writes back to CoinManager on each gain, so
     * loadData re-reads it before each level.
     */
    private var coinMaster: Long = CoinManager.getCoin()

    //当一轮通过时获得的金币
    private var allAddCoin = 0

    //每次重玩一关 此项为true
    private var isReplay = false

    /**
     * Set through setSoundPool; reading it earlier throws UninitializedPropertyAccessException,
     * and the callback reads it on every block fill and line clear.
     */
    private lateinit var soundPoolPlayer: SoundPoolPlayer
    private val abTest = ABTest.getInstance(context)

    /**
     * A count of zero shows "+" instead of a number. The count is hidden, not gone, while the
     * skill is locked, so the layout keeps its space. The default argument reads the stored tip
     * count; callers that have just changed it pass the new value.
     */
    fun updateSkillTipNum(skillNum:Int=AppConfigUtil.SKILL_TIP_NUM.value()) {
        if(TalentManager.isSkill1Unlocked()) {
            if (skillNum == 0) {
                findViewById<TextView>(R.id.tvPromptNum).text = "+"
            } else {
                findViewById<TextView>(R.id.tvPromptNum).text = skillNum.toString()
            }
            findViewById<TextView>(R.id.tvPromptNum).visibility = VISIBLE
        }else{
            findViewById<TextView>(R.id.tvPromptNum).visibility = INVISIBLE
        }
    }
    /**
     * Bomb counterpart of updateSkillTipNum, with the same zero and locked handling for tvBombNum.
     */
    fun updateSkillBombNum(skillNum:Int=AppConfigUtil.SKILL_BOMB_NUM.value()) {
        if(TalentManager.isSkill2Unlocked()) {
            if (skillNum == 0) {
                findViewById<TextView>(R.id.tvBombNum).text = "+"
            } else {
                findViewById<TextView>(R.id.tvBombNum).text = skillNum.toString()
            }
            findViewById<TextView>(R.id.tvBombNum).visibility = VISIBLE
        }else{
            findViewById<TextView>(R.id.tvBombNum).visibility = INVISIBLE
        }
    }
    fun getListener(): GameLayoutListener? {
        return listener
    }

    fun setListener(listener: GameLayoutListener?) {
        this.listener = listener
    }

    /**
     * Advances the level without reloading the board, unlike nextLevel.
     */
    fun home() {
        isReplay = false
        LevelManager.advanceLevel()
    }

    private val nowLevelString: String
        get() = LevelManager.levelName

    /**
     * Rebuilds all level state, so it is run for a new level, a replay or a return to play; the
     * coin totals start from zero each time.
     */
    fun loadData() {
        coinMaster = CoinManager.getCoin()
        allAddCoin = 0
        // A new callback object is made each load, which clears its round counters along with the
        // old level.
        findViewById<GameViewNew>(R.id.gameView).listener = GameViewCallback()
        // An empty HP store is refilled from the HP talent level divided by the online "minHp"
        // parameter (default 2), but never below 1. For example, level 5 with divisor 2 gives 2,
        // and level 1 gives 0, which is raised to 1.
        if (HpManager.getHp() == 0) {
            var startHp =
                TalentManager.getHpLevel() / ADEasy.getOLParameter("minHp").getInt(2)
            startHp = startHp.coerceAtLeast(1)
            HpManager.setHp(startHp)
        }
        findViewById<GameCoinLayout>(R.id.gameCoinLayout).updateCoin()
        findViewById<HpProgressView>(R.id.hpProgressView).showHearts()

        // The level row is looked up by name. When it is missing, no board is loaded, and a native
        // ad may show in ad-enabled builds.
        val tbImageObj = TbImageDAO.getByName(LevelManager.levelName)
        if (tbImageObj != null) {
            findViewById<TextView>(R.id.tvGameLevel).text = String.format(
                Locale.getDefault(),
                context.getString(Res.string.game_level_name),
                context.getString(LevelManager.getLevelTitleRes()),
                LevelManager.getLevelIndex() + 1
            )
            val sudokuInfo = SudokuInfo()
            sudokuInfo.code = tbImageObj.code
            // The stored data is a JSON array of int rows. It needs at least one row, and the
            // column count is taken from the first row.
            val data =
                Gson().fromJson(tbImageObj.data, Array<IntArray>::class.java)
            sudokuInfo.data = data
            sudokuInfo.sizeRow = data.size
            sudokuInfo.sizeCol = data[0].size
            // The player's grid starts with every cell 0, at the same size as the puzzle.
            val userData = Array(sudokuInfo.sizeRow) { IntArray(sudokuInfo.sizeCol) { 0 } }
            sudokuInfo.userData = userData

            findViewById<GameViewNew>(R.id.gameView).loadSudoku(sudokuInfo)

            // The stored finish flag overrides whatever isReplay nextLevel or replay just set, so
            // a finished level always pays replay rates. level_begin is sent only on a first play.
            isReplay = tbImageObj.isFinish
            if (!isReplay) {
                abTest.event("level_begin", mapOf("data" to nowLevelString, "coin" to (nowLevelString + "_" + CoinManager.getPriceText())))
            }
            UMGameAgent.startLevel(nowLevelString)
        } else {
            if (!BuildConfig.NO_AD) {
                if (NativeAdCardHelper.hasAd(context)) {
                    NativeAdCardHelper.show(context)
                }
            }
            abTest.event("level_begin", "noLevel")
        }
        // Any level type other than the three listed uses background 0.
        val levelBg = when (LevelManager.getLevelType()) {
            LevelConfigInfo.LEVEL_1 -> {
                Res.drawable.game_level_bg_1
            }

            LevelConfigInfo.LEVEL_2 -> {
                Res.drawable.game_level_bg_2
            }

            LevelConfigInfo.LEVEL_3 -> {
                Res.drawable.game_level_bg_3
            }

            else -> {
                Res.drawable.game_level_bg_0
            }
        }
        findViewById<TextView>(R.id.tvGameLevel).setBackgroundResource(levelBg)
        // Icons and count visibility follow the unlock state. Both counts are then refreshed from
        // storage so they match the stored numbers.
        if(TalentManager.isSkill1Unlocked()) {
            findViewById<AppCompatImageView>(R.id.ivPrompt).setImageResource(Res.drawable.ic_prompt_1)
            findViewById<TextView>(R.id.tvPromptNum).visibility = VISIBLE
        }else{
            findViewById<AppCompatImageView>(R.id.ivPrompt).setImageResource(Res.drawable.ic_prompt_0)
            findViewById<TextView>(R.id.tvPromptNum).visibility = INVISIBLE
        }
        if(TalentManager.isSkill2Unlocked()) {
            findViewById<TextView>(R.id.tvBombNum).visibility = VISIBLE
            findViewById<AppCompatImageView>(R.id.ivBomb).setImageResource(Res.drawable.ic_bomb_1)
        }else{
            findViewById<AppCompatImageView>(R.id.ivBomb).setImageResource(Res.drawable.ic_bomb_0)
            findViewById<TextView>(R.id.tvBombNum).visibility = INVISIBLE
        }
        updateSkillTipNum()
        updateSkillBombNum()
    }

    /**
     * Clears replay before advancing; loadData then sets it from the new level's finish flag.
     */
    fun nextLevel() {
        isReplay = false
        LevelManager.advanceLevel()
        loadData()
    }

    init {
        //加载布局
        inflate(context, Res.layout.game_layout, this)
        // The two paint buttons are exclusive: each sets the view's paint model and shows only its
        // own selection marker.
        findViewById<AppCompatImageView>(R.id.ivPaint1).setOnClickListener {
            findViewById<GameViewNew>(R.id.gameView).setPaintModel(true)
            findViewById<ImageView>(R.id.ivPaintSelect1).visibility = VISIBLE
            findViewById<ImageView>(R.id.ivPaintSelect2).visibility = INVISIBLE
        }
        findViewById<AppCompatImageView>(R.id.ivPaint2).setOnClickListener {
            findViewById<GameViewNew>(R.id.gameView).setPaintModel(false)
            findViewById<ImageView>(R.id.ivPaintSelect1).visibility = INVISIBLE
            findViewById<ImageView>(R.id.ivPaintSelect2).visibility = VISIBLE
        }
        // Every button handler returns at once while Tools.cantOnclik() is true. Debug builds also
        // render the game view into a bitmap and save it as a PNG named after the level.
        findViewById<AppCompatImageView>(R.id.ivPause).setOnClickListener {
            if(Tools.cantOnclik()){
                return@setOnClickListener
            }
            listener?.onClick(it)
            if (BuildConfig.IS_DEBUG) {
                val bitmap = Bitmap.createBitmap(findViewById<GameViewNew>(R.id.gameView).width, findViewById<GameViewNew>(R.id.gameView).height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                findViewById<GameViewNew>(R.id.gameView).draw(canvas)
                ImageUtil.saveBitmap(bitmap, ConstantUtil.getMyAppPath() + LevelManager.levelName + ".png")
            }
        }
        // A tap on the tip button has three cases: locked shows a toast; unlocked with tips left
        // toggles fill mode, using the ic_prompt_2 icon while active; no tips left opens the
        // purchase dialog.
        findViewById<AppCompatImageView>(R.id.ivPrompt).setOnClickListener {
            if(Tools.cantOnclik()){
                return@setOnClickListener
            }
            if(TalentManager.isSkill1Unlocked()){
                if(AppConfigUtil.SKILL_TIP_NUM.value()>0){
                    val isTip=findViewById<GameViewNew>(R.id.gameView).toggleFillMode()
                    if(isTip){
                        findViewById<AppCompatImageView>(R.id.ivPrompt).setImageResource(Res.drawable.ic_prompt_2)
                    }else{
                        findViewById<AppCompatImageView>(R.id.ivPrompt).setImageResource(Res.drawable.ic_prompt_1)
                    }
                }else{
                    // The dialog's purchase checks go to the host's video purchases and report
                    // false when no listener is set.
                    object : TalentsBuyDialog(context) {
                        override fun canBuyBomb(): Boolean {
                            return listener?.buyBombByVideo() ?: false
                        }

                        override fun canBuyZoom(): Boolean {
                            return listener?.buyTipsByVideo() ?: false
                        }
                    }.show()
                }
            }else{
                Tools.showToast(context.getString(Res.string.skill_unlock_tip))
            }
        }
        // The bomb button follows the same three cases as the tip button but toggles erase mode,
        // and shows ic_bomb_2 while active.
        findViewById<AppCompatImageView>(R.id.ivBomb).setOnClickListener {
            if(Tools.cantOnclik()){
                return@setOnClickListener
            }
            if(TalentManager.isSkill2Unlocked()){
                if(AppConfigUtil.SKILL_BOMB_NUM.value()>0){
                    val isBomb=findViewById<GameViewNew>(R.id.gameView).toggleEraseMode()
                    if(isBomb){
                        findViewById<AppCompatImageView>(R.id.ivBomb).setImageResource(Res.drawable.ic_bomb_2)
                    }else{
                        findViewById<AppCompatImageView>(R.id.ivBomb).setImageResource(Res.drawable.ic_bomb_1)
                    }
                }else{
                    object : TalentsBuyDialog(context) {
                        override fun canBuyBomb(): Boolean {
                            return listener?.buyBombByVideo() ?: false
                        }

                        override fun canBuyZoom(): Boolean {
                            return listener?.buyTipsByVideo() ?: false
                        }
                    }.show()
                }
            }else{
                Tools.showToast(context.getString(Res.string.skill_unlock_tip))
            }
        }
        // Skill counts are shown once at construction, before any level loads.
        updateSkillTipNum()
        updateSkillBombNum()
    }
    fun setSoundPool(soundPool: SoundPoolPlayer) {
        this.soundPoolPlayer = soundPool
    }

    /**
     * Analytics sessions follow window focus: resumed on gain and paused on loss.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            MobclickAgent.onResume(context)
        } else {
            MobclickAgent.onPause(context)
        }
    }

    fun replay() {
        isReplay = true
        loadData()
    }

    /**
     * Refills HP to its maximum in the store, the heart widget and the game view, so all three
     * agree after a revive.
     */
    fun resetHp() {
        val maxHp = HpManager.getMaxHp()
        HpManager.setHp(maxHp)
        findViewById<HpProgressView>(R.id.hpProgressView).refillHp()
        findViewById<GameViewNew>(R.id.gameView).hpNow = maxHp
    }

    /**
     * Receives GameViewNew's events. Coins from correct fills build up in roundCoin, and a cleared
     * line pays that streak again as a bonus.
     */
    inner class GameViewCallback : GameViewNew.GameListener {
        //在一轮流动里获得的金币是否已经被收集
        var coinCollected: Boolean = false
        /**
         * Follows isReplay as loadData sets it from the level's finish flag. A
         * replay earns a tenth with integer division: a rate of 25 gives 2 per block, and a rate
         * below 10 gives 0.
         */
        val coinPerBlock: Int get() = if (!isReplay) {
            TalentManager.getOnlineCoinRate()
        } else {
            TalentManager.getOnlineCoinRate() / 10
        }

        //在一轮流动里获得的金币
        var roundCoin: Int = 0


        /**
         * Bonus example: at a rate of 10, three correct fills give roundCoin 30 and already credit
         * 30, so the clear adds 30 more. coinCollected makes the next fill start a new streak.
         */
        override fun onLineCleared() {
            soundPoolPlayer.playSoundWithVolume(Res.raw.pop, 0.5f)
            coinCollected = true
            coinMaster += roundCoin
            allAddCoin += roundCoin
            CoinManager.setCoin(coinMaster)
            findViewById<GameCoinLayout>(R.id.gameCoinLayout).setCoin(coinMaster)
            findViewById<CoinAddAnimView>(R.id.coinAddAnimView).addCoin(roundCoin)
            listener?.onCoinAdded()
        }

        /**
         * loseHp runs first on every call, so a heart is always removed. Failure is reported when
         * it returns false or hp has reached 0.
         */
        override fun onHpChanged(hp: Int) {
            if (!findViewById<HpProgressView>(R.id.hpProgressView).loseHp() || hp == 0) {
                listener?.onLevelFail()
                UMGameAgent.failLevel(nowLevelString)
                abTest.event("level_fail", nowLevelString)
            }
        }

        /**
         * A wrong fill drops the unpaid streak, so a later clear pays nothing for it. Each correct
         * fill is credited and saved at once.
         */
        override fun onBlockFilled(info: GameBlockInfo, right: Boolean) {
            soundPoolPlayer.playSoundWithVolume(Res.raw.tint_more, 0.5f)
            if (coinCollected) {
                roundCoin = 0
                coinCollected = false
            }
            if (right) {
                roundCoin += coinPerBlock
                coinMaster += coinPerBlock
                allAddCoin += coinPerBlock
                CoinManager.setCoin(coinMaster)
                findViewById<GameCoinLayout>(R.id.gameCoinLayout).setCoin(coinMaster)
                findViewById<CoinAddAnimView>(R.id.coinAddAnimView).addCoin(coinPerBlock)
            } else {
                roundCoin = 0
            }
            listener?.onBlockHit()
        }

        /**
         * Runs when a bomb is spent: the icon returns to the ready state and the stored bomb count
         * drops by one. The button only enables erase mode while the count is above zero.
         */
        override fun onAreaFilled() {
            findViewById<AppCompatImageView>(R.id.ivBomb).setImageResource(Res.drawable.ic_bomb_1)
            val skillNum=AppConfigUtil.SKILL_BOMB_NUM.value()
            AppConfigUtil.SKILL_BOMB_NUM.value(skillNum-1)
            updateSkillBombNum(skillNum-1)
            abTest.event("skill_use_details", mapOf("type" to "bomb", "bomb" to LevelManager.levelName, "detailsBomb" to LevelManager.levelName))
            UMGameAgent.use("bomb", 1, 1.0)
        }

        /**
         * Tip counterpart of onAreaFilled: resets the prompt icon, lowers the stored tip count by
         * one and logs a magnifier use.
         */
        override fun onBlockPlaced() {
            findViewById<AppCompatImageView>(R.id.ivPrompt).setImageResource(Res.drawable.ic_prompt_1)
            val skillNum=AppConfigUtil.SKILL_TIP_NUM.value()
            AppConfigUtil.SKILL_TIP_NUM.value(skillNum-1)
            updateSkillTipNum(skillNum-1)
            abTest.event("skill_use_details", mapOf("type" to "magnifier", "magnifier" to LevelManager.levelName, "detailsMagnifier" to LevelManager.levelName))
            UMGameAgent.use("magnifier", 1, 0.33)
        }

        /**
         * Passes the view's canvas configuration to the host once the view starts.
         */
        override fun onStart() {
            listener?.onInit(findViewById<GameViewNew>(R.id.gameView).canvasConfig)
        }

        /**
         * The host is told the level's coin total and replay flag before the counters are cleared,
         * so it gets this level's figures.
         */
        override fun onComplete() {
            listener?.onLevelComplete(allAddCoin, isReplay)

            roundCoin = 0
            allAddCoin = 0
            coinCollected = false

            val oldLevelName = LevelManager.levelName
            val tbImageObj = TbImageDAO.getByName(oldLevelName)
            // Only the first finish marks the level done and sends level_end; replays skip both.
            if (tbImageObj != null && !tbImageObj.isFinish) {
                TbImageDAO.changeFinish(oldLevelName, true)
                abTest.event("level_end", nowLevelString)
            }
            abTest.event("user_coin", CoinManager.getCoin().toInt())
            UMGameAgent.finishLevel(nowLevelString)
        }

        /**
         * Particles use type 1 for a correct block and type 2 for a wrong one, sized to the
         * board's cell size.
         */
        override fun onPop(info: GameBlockInfo) {
            findViewById<ParticleAnimView>(R.id.particleAnimView).spawn(
                info.x,
                info.y,
                if (info.isRight) 1 else 2,
                findViewById<GameViewNew>(R.id.gameView).canvasConfig.cellSize
            )
        }
    }

    /**
     * Implemented by the host screen. The two purchase methods return whether a video purchase can
     * go ahead, and onLevelComplete gets the coins earned this load and whether it was a replay.
     */
    interface GameLayoutListener {
        fun onInit(config: GameViewNew.CanvasConfig)
        fun onCoinAdded()
        fun onBlockHit()
        fun onLevelFail()
        fun buyBombByVideo(): Boolean
        fun buyTipsByVideo(): Boolean
        fun onClick(view: View)
        fun onLevelComplete(coinsEarned: Int, wasReplay: Boolean)
    }
}
