/*
 * Hosts the whole game flow in one activity by sliding sibling views (index, game, settings and a
 * frame for menu pages) in and out horizontally instead of starting new screens. Index, game and
 * dialog callbacks are routed through listeners wired once in onInitView, and these decide when to
 * show rewarded videos or interstitials, advance levels, return home or open settings. The flags
 * isOpenSetting and isOpenFrameLayout track which overlay is visible and drive the back-button
 * order. Audio settings are stored in AppConfigUtil and mirrored on the toggle icons, and one
 * shared SoundPoolPlayer is handed to both layouts.
 */
package cn.weltalia.app.no.war

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import app.AppFlags
import app.dialog.CoinShopDialog
import app.dialog.PauseDialog
import app.dialog.RateDialog
import app.dialog.SettingDialog
import app.dialog.TalentsDialog
import app.economy.OfflineReward
import app.economy.ZipUtil
import cn.weltalia.app.no.war.canvas.GameViewNew
import cn.weltalia.app.no.war.database.TbImageDAO
import cn.weltalia.app.no.war.database.TbImageObj
import cn.weltalia.app.no.war.dialog.GameDieDialog
import cn.weltalia.app.no.war.dialog.GameWinDialog
import cn.weltalia.app.no.war.info.ConfigInfo
import cn.weltalia.app.no.war.ui.GameLayout
import cn.weltalia.app.no.war.ui.IndexLayout
import cn.weltalia.app.no.war.ui.TutorialsLayout
import cn.weltalia.app.no.war.ui.menu.AboutLayout
import cn.weltalia.app.no.war.ui.menu.MusicManagerLayout
import cn.weltalia.app.no.war.ui.menu.PrivacyLayout
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import cn.weltalia.app.no.war.utils.MediaPlayerUtil
import cn.weltalia.app.no.war.utils.SoundPoolPlayer
import com.google.gson.Gson
import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.base.BaseApplication
import com.tjbaobao.framework.database.TJDataBaseHelper
import com.tjbaobao.framework.listener.OnTJDialogListener
import com.tjbaobao.framework.utils.ConstantUtil
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.FileUtil
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import com.tjbaobao.framework.utils.Tools
import com.tjbaobao.framework.utils.animOnEnd
import com.tjbaobao.framework.utils.cleanAnimListener
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.easy.union.UnionEasy
import com.selvinor.rate.RateAll
import com.umeng.analytics.game.UMGameAgent
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

class MainActivity : AppActivity() {
    /**
     * Every dialog and the sound player are lazy, so each is built on first access; onDestroy
     * touches them all, which creates any that were never shown before destroying it.
     */
    private val gameWinDialog by lazy { GameWinDialog(this) }
    private val gamePauseDialog by lazy { PauseDialog(this) }
    private val gameDieDialog by lazy { GameDieDialog(this) }
    private val indexSettingDialog by lazy { SettingDialog(this) }
    private val soundPoolPlayer by lazy { SoundPoolPlayer(this) }
    private val indexShopCoinDialog by lazy { CoinShopDialog(this) }
    private val talentsDialog by lazy { TalentsDialog(context) }

    /**
     * Gate for intoGame: it stays false until onLoadData runs, and while false the index-to-game
     * transition is skipped.
     */
    private var isGameResPreSuccess = false

    /**
     * True while a menu page is shown inside frameLayout; checked by onBackPressed after
     * isOpenSetting.
     */
    private var isOpenFrameLayout = false
    /**
     * True while the settings layout is the visible screen; set at the end of the slide-in
     * animation, not when it starts.
     */
    private var isOpenSetting = false

    override fun onLoadData() {
        isGameResPreSuccess = true
    }

    /**
     * Wires every listener before any user input: permission check, content view, index and game
     * listeners, the four dialog listeners, the talent callback, setting buttons and sounds, then
     * the union SDK privacy and login calls.
     */
    override fun onInitView() {
        isOnclickTwoExit()
        setOnclickTwoExitTip(getString(R.string.app_click_two_exit))
        // When the helper reports the three permissions as not granted, it asks for them; the
        // layout is set right after, without waiting for the answer.
        if (!ADEasyTools.hasPermission(
                this,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            ADEasyTools.requestPermission(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
        // Must run before any synthetic view reference such as indexLayout or gameLayout is used,
        // since those resolve against this layout.
        setContentView(R.layout.activity_main)
        indexLayout.listener = OnIndexLayoutListener()
        gameLayout.setListener(OnGameLayoutListener())
        // The reward button is handled on its own; every other button on the win dialog first goes
        // through an interstitial and only then reaches onClick.
        gameWinDialog.setOnTJDialogListener(object : OnTJDialogListener {
            override fun onTJClick(v: View): Int {
                //多倍领取
                if (v.id == R.id.tvReward) {
                    // showVideo returns false when no video can be shown; the reward result and
                    // sound happen only when the callback reports the video as finished, not
                    // merely closed.
                    if (!adEasy.showVideo { _, isFinished ->
                            if (isFinished) {
                                gameWinDialog.showRewardResult()
                                soundPoolPlayer.playSound(R.raw.reward)
                            }
                        }) {
                        Tools.showToast(getString(R.string.noAd))
                        ABTest.getInstance(null).event("z", "过关多倍奖励")
                    }
                } else {
                    // onClick runs either from the interstitial's callback or, when no
                    // interstitial is shown, straight away, so the button action happens exactly
                    // once in each path.
                    if (!adEasy.showInterstitial({
                            onClick(v)
                        }, true)) {
                        onClick(v)
                    }
                }
                return super.onTJClick(v)
            }

            fun onClick(v: View) {
                when (v.id) {
                    R.id.ivContinue -> {
                        // When showRateDialog returns true, the rate prompt opens and the win
                        // dialog stays up without advancing; the next tap finds the rate flag
                        // already cleared, gets false, and moves on to nextLevel.
                        if (!showRateDialog()) {
                            gameLayout.nextLevel()
                            gameWinDialog.dismiss()
                        }
                    }
                    R.id.ivHome -> {
                        // home() resets the game layout first; exitGame then slides it away and
                        // dismisses nothing itself, so the dialog is dismissed here.
                        gameLayout.home()
                        exitGame()
                        gameWinDialog.dismiss()
                    }
                    R.id.ivReplay -> {
                        gameLayout.replay()
                        gameWinDialog.dismiss()
                    }
                    R.id.conTalents -> {
                        talentsDialog.show()
                    }
                }
            }
        })
        // Cancel from pause leaves the game through exitGame; continue has no extra action here.
        gamePauseDialog.setOnTJDialogListener(object : OnTJDialogListener {
            override fun onBtContinueClick(v: View) {

            }

            override fun onBtCancelClick(v: View) {
                exitGame()
            }
        })
        indexSettingDialog.setOnTJDialogListener(DefaultTJDialogListener())
        gameDieDialog.setOnTJDialogListener(object : OnTJDialogListener {
            // Revive is bought with a rewarded video: HP resets and the dialog closes only after a
            // finished view; if no video is available a toast is shown and the dialog stays open.
            override fun onBtContinueClick(v: View) {
                if (!adEasy.showVideo { _, isFinished ->
                        if (isFinished) {
                            gameLayout.resetHp()
                            gameDieDialog.dismiss()
                            ABTest.getInstance(null).event("reward_details", "满血复活")
                        }
                    }) {
                    Tools.showToast(getString(R.string.noAd))
                    ABTest.getInstance(null).event("ad_fail", "满血复活")
                }
            }

            // The dialog is dismissed before exitGame so it does not stay over the index screen
            // during the slide.
            override fun onBtCancelClick(v: View) {
                gameDieDialog.dismiss()
                exitGame()
            }
        })
        // After a talent upgrade the coin display on the index is refreshed and the win dialog is
        // told, since talents can be opened from either place.
        talentsDialog.listener = object : TalentsDialog.TalentUpgradeListener {
            override fun onUpgraded() {
                indexLayout.updateCoin()
                soundPoolPlayer.playSound(R.raw.up_level)
                gameWinDialog.showTalentsResult()
            }
        }
        Tools.setOnclickBackground(ivPaint1, false)
        Tools.setOnclickBackground(ivPaint2, false)
        Tools.setOnclickBackground(ivPause, false)
        setSettingClick()
        // Four short effects are preloaded into the one SoundPoolPlayer, which is then shared with
        // both layouts so they play from the same pool.
        soundPoolPlayer.loadSounds(
            intArrayOf(
                R.raw.tint_more,
                R.raw.pop, R.raw.reward, R.raw.up_level
            )
        )
        indexLayout.setSoundPool(soundPoolPlayer)
        gameLayout.setSoundPool(soundPoolPlayer)

        if ("mi" != "mi") {
            UnionEasy.initApplication(application)
        }
        //隐私政策调用
        UnionEasy.onPrivacyAgreed(this)
        //小米登录
        if (UnionEasy.containsUnion("mi")) {
            // Login runs only when the union SDK reports the "mi" union; the result goes to a
            // listener that ignores it.
            MiCommplatform.getInstance().miLogin(this, EmptyLoginListener)
        }

    }

    /**
     * Returns from the game to the index: banner back on, HP timer stopped, tutorial skipped, then
     * the game slides out right while the index slides back to 0, and the index intro animation
     * restarts only once the slide ends.
     */
    private fun exitGame() {
        adEasy.showBanner()
        hpProgressView.stopHpTimer()
        tutorialsLayout.skip()
        finishLayout(gameLayout, indexLayout) {
            indexLayout.startBeginAnim()
        }
    }

    /**
     * Slides the menu frame out and settings back in; after the animation the frame is emptied of
     * its page and the flags show settings as the current screen again, so the next back press
     * goes through ivSettingBack.
     */
    private fun finishFrameLayout() {
        if (frameLayout.findViewById<View>(R.id.bgView) != null) {
            finishLayout(frameLayout, settingLayout) {
                isOpenFrameLayout = false
                isOpenSetting = true
                frameLayout.removeAllViews()
                adEasy.showBanner()
            }
        } else {
            finishLayout(frameLayout, settingLayout) {
                isOpenFrameLayout = false
                isOpenSetting = true
                frameLayout.removeAllViews()
                adEasy.showBanner()
            }
        }
    }

    /**
     * Back is resolved in a fixed order: in game it acts as the pause button, then settings, then
     * a menu page, and only on the bare index does it try to leave the app.
     */
    override fun onBackPressed() {
        if (gameLayout.isVisible) {
            ivPause.callOnClick()
        } else if (isOpenSetting) {
            ivSettingBack.callOnClick()
        } else if (isOpenFrameLayout) {
            finishFrameLayout()
        } else {
            // callExitAppDialog returns false when it shows no dialog of its own; then the default
            // back behaviour runs. When it does show one, the activity finishes only if the
            // callback reports true.
            if (!UnionEasy.callExitAppDialog(this) { isContinue ->
                    if (isContinue) {
                        this.finish()
                    }
                }) {
                super.onBackPressed()
            }
        }
    }

    /**
     * Dialogs and the sound pool are released after the base class has run its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameWinDialog.destroy()
        gamePauseDialog.destroy()
        soundPoolPlayer.release()
        gameDieDialog.destroy()
        indexShopCoinDialog.destroy()
        talentsDialog.destroy()
    }

    /**
     * The index intro animation is paused in the background and restarted in onResume.
     */
    override fun onPause() {
        super.onPause()
        indexLayout.stopBeginAnim()
    }

    override fun onResume() {
        super.onResume()
        indexLayout.startBeginAnim()
        // Also records the time for offline rewards on every return to the foreground.
        OfflineReward.updateOfflineTime()
    }

    /**
     * Makes the cloud animations start once, on the first focus gain, rather than on every focus
     * change.
     */
    private var isFirstStart = true
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isFirstStart && hasFocus) {
            isFirstStart = false
            // Two clouds drift in opposite directions at different speeds: 18.2 s leftwards and 28
            // s rightwards per pass.
            startCloudFloatAnim1(ivCloudFloat1)
            startCloudFloatAnim2(ivCloudFloat2)
        }
    }

    /**
     * Sets up every control on the settings layout; the three update calls at the end only sync
     * the icons to the stored values.
     */
    private fun setSettingClick() {
        Tools.setOnclickBackground(ivSettingBack, false)
        Tools.setOnclickBackground(ivMusic, false)
        Tools.setOnclickBackground(ivSound, false)
        Tools.setOnclickBackground(ivVibration, false)

        // The extra menu row is shown and wired only when that union is present; otherwise it is
        // removed from the layout with GONE.
        if (UnionEasy.containsUnion("oppo_game_offline")) {
            rlMenuOppo.visibility = View.VISIBLE
            rlMenuOppo.setOnClickListener(LeisureClickListener)
        } else {
            rlMenuOppo.visibility = View.GONE
        }

        // Fades the settings background from 1 to 0 in 180 ms and only then slides settings out,
        // so isOpenSetting stays true until the index is back.
        ivSettingBack.setOnClickListener {
            settingBgView.alpha = 1f
            settingBgView.animate().alpha(0f).setDuration(180).setStartDelay(0)
                .animOnEnd {
                    finishLayout(settingLayout, indexLayout) {
                        isOpenSetting = false
                    }
                }
        }
        ivMusic.setOnClickListener {
            // cantOnclik debounces rapid taps; a blocked tap changes neither the icon nor the
            // stored setting.
            if (Tools.cantOnclik()) return@setOnClickListener
            // updateMusic flips the stored value, updates the icon and returns the new state;
            // saving happens two lines later, after the player is started or released.
            val isOpen = updateMusic(updateConfig = true)
            if (isOpen) {
                MediaPlayerUtil.create(context).play()
            } else {
                MediaPlayerUtil.create(context).release()
            }
            AppConfigUtil.SETTING_MUSIC_SWITCH.value(isOpen)
        }
        ivSound.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            val isOpen = updateSound(updateConfig = true)
            AppConfigUtil.SETTING_SOUND_SWITCH.value(isOpen)
        }
        ivVibration.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            val isOpen = updateVibration(updateConfig = true)
            AppConfigUtil.SETTING_SHOCK_SWITCH.value(isOpen)
        }
        rlMenuMusic.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            // Each menu page is built fresh on every tap and attached to frameLayout by
            // startMenuLayout.
            startMenuLayout(MusicManagerLayout(it.context))
        }
        rlMenuTutorial.setOnClickListener(TutorialMenuClickListener)
        rlMenuRate.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            rate()
        }
        rlMenuAbout.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            startMenuLayout(AboutLayout(this))
        }
        rlMenuPrivacy.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            // PrivacyLayout takes 0 here and 1 for the terms row below; the same class serves both
            // rows.
            startMenuLayout(PrivacyLayout(this, 0))
        }
        rlMenuTerms.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            startMenuLayout(PrivacyLayout(this, 1))
        }
        // With updateConfig false nothing is toggled or saved; the icons just reflect the current
        // stored state.
        updateMusic(updateConfig = false)
        updateSound(updateConfig = false)
        updateVibration(updateConfig = false)
    }

    /**
     * The banner is shown before the readiness check, so it appears even when the game does not
     * open.
     */
    private fun intoGame() {
        adEasy.showBanner()
        //进入游戏
        if (!isGameResPreSuccess) {
            return
        }
        // Level data is loaded first and the slide starts 320 ms later; the index intro animation
        // stops only after the game layout has fully slid in.
        gameLayout.loadData()
        handler.postDelayed({
            startLayout(indexLayout, gameLayout) {
                indexLayout.stopBeginAnim()
            }
        }, 320)

    }

    private fun rate() {
        val rateAll = RateAll(context)
        val packageName = context.packageName
        if (ADEasy.getChannel() == "TapTap") {
            rateAll.tapTap()
        } else if (ADEasy.getChannel() == "hykb") {
            rateAll.hykb()
        } else if (ADEasy.getChannel() == "GooglePlay") {
            rateAll.google()
        } else {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is added to the intent before it is started through context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private fun loadLocalData(onFinish: () -> Unit) {
        RxJavaUtil.runOnIOThread(object : RxJavaUtil.IOTask<Any> {
            override fun onIOThread() {
                val inputStream = Tools.getAssetsInputSteam("local.config")
                if (inputStream != null) {
                    try {
                        val txt = FileUtil.Reader.readToText(inputStream)
                        val configInfo = Gson().fromJson(txt, ConfigInfo::class.java)
                        if (configInfo != null) {
                            configInfo.resZipList.forEach { zip ->
                                val outPath = ConstantUtil.getFilesPath() + zip
                                val toPath = ConstantUtil.getImageFilesPath()
                                val assetsInputSteam = Tools.getAssetsInputSteam(zip)
                                FileUtil.copyFile(assetsInputSteam, outPath)
                                ZipUtil.extractZip(outPath, "123aaaaddcccczm", toPath) {
                                    if (it) {
                                        loadLocalItemData(configInfo, TbImageObj.TYPE_1)
                                        onFinish()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogUtil.exception(e)
                    }
                }
            }
        })
    }

    private fun loadLocalItemData(configInfo: ConfigInfo, type: Int) {
        val dataBaseHelper = TJDataBaseHelper.create(BaseApplication.context)
        val database = dataBaseHelper.database
        val codeList = TbImageDAO.getCodeList()
        AppConfigUtil.RES_VERSION.value(0)
        if (AppConfigUtil.RES_VERSION.value() < configInfo.version) {
            AppConfigUtil.RES_VERSION.value(configInfo.version)
            database.beginTransaction()
            configInfo.itemList.forEach {
                val code = it.name
                if (!codeList.contains(code)) {
                    val tbImageObj = TbImageObj()
                    tbImageObj.code = it.name
                    tbImageObj.data = Gson().toJson(it.data)
                    tbImageObj.isBuy = false
                    tbImageObj.lockType = it.lockType
                    tbImageObj.isFinish = false
                    tbImageObj.maxSize = it.data.size
                    tbImageObj.isLocal = true
                    tbImageObj.type = type
                    tbImageObj.showAt = it.showAt
                    tbImageObj.version = configInfo.version
                    tbImageObj.nameMap = Gson().toJson(it.nameMap)
                    tbImageObj.createAt = System.currentTimeMillis()
                    tbImageObj.changeAt = System.currentTimeMillis()
                    TbImageDAO.add(tbImageObj)
                } else {
                    TbImageDAO.change(
                        code,
                        Gson().toJson(it.data),
                        Gson().toJson(it.nameMap),
                        it.lockType
                    )
                }
            }
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Receives taps from the index screen and the end of its intro animation, which is what
     * triggers entering the game.
     */
    inner class OnIndexLayoutListener : IndexLayout.OnIndexListener {

        override fun onClick(v: View) {
            when (v.id) {
                //设置
                R.id.ivIndexSetting -> {
                    // While AppFlags.isSettingBusy is set the tap is ignored entirely, so no
                    // second slide can start.
                    if (!AppFlags.isSettingBusy) {
                        startLayout(indexLayout, settingLayout) {
                            isOpenSetting = true
                        }
                        // Background fades in from 0 to 1 over 580 ms after a 280 ms delay, so it
                        // appears after the slide has mostly run; cleanAnimListener drops the end
                        // action the back button may have left on this animator.
                        settingBgView.alpha = 0f
                        settingBgView.animate().alpha(1f).setDuration(580).setStartDelay(280)
                            .cleanAnimListener()
                    }
                }
                R.id.conBuyTopCoin -> {
                    indexShopCoinDialog.show()
                }
                R.id.ivTalents -> {
                    talentsDialog.show()
                }
            }
        }

        /**
         * Entering the game is driven by the intro animation finishing, not by a button press in
         * this class.
         */
        override fun onBeginAnimFinish() {
            intoGame()
        }
    }

    /**
     * Receives game events; the tutorial hooks apply only to the level named "001", other levels
     * skip them.
     */
    inner class OnGameLayoutListener : GameLayout.GameLayoutListener {
        override fun onBlockHit() {
            if (LevelManager.levelName == "001") {
                tutorialsLayout.nextTint()
            }
        }

        override fun onCoinAdded() {
            if (LevelManager.levelName == "001") {
                tutorialsLayout.nextLine()
            }
        }

        /**
         * The win dialog gets the coins earned, whether a video is ready now and whether this was
         * a replay; the same coin count is reported to analytics.
         */
        override fun onLevelComplete(coinsEarned: Int, wasReplay: Boolean) {
            gameWinDialog.showWinDialog(coinsEarned, adEasy.hasVideo(), wasReplay)
            UMGameAgent.bonus(coinsEarned, 1)
        }

        override fun onLevelFail() {
            gameDieDialog.show()
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.ivPause -> {
                    gamePauseDialog.show()
                }
            }
        }

        /**
         * The welcome tutorial starts once: the flag is cleared before begin() so it never
         * repeats, even if the level is played again.
         */
        override fun onInit(config: GameViewNew.CanvasConfig) {
            if (LevelManager.levelName == "001") {
                if (AppConfigUtil.CAN_SHOW_TUTORIALS.value) {
                    AppConfigUtil.CAN_SHOW_TUTORIALS.value = false
                    tutorialsLayout.begin(gameLayout, TutorialsLayout.GROUP_WELCOME)
                }
            }
        }

        /**
         * Returns whether the video could be shown, so the caller can react when none is
         * available; one bomb is granted only on a finished view, e.g. a stored 2 becomes 3 and
         * the game counter is refreshed.
         */
        override fun buyBombByVideo(): Boolean {
            return adEasy.showVideo { adInfo, isFinished ->
                if (isFinished) {
                    val bombNum = AppConfigUtil.SKILL_BOMB_NUM.value() + 1
                    AppConfigUtil.SKILL_BOMB_NUM.value(bombNum)
                    gameLayout.updateSkillBombNum(bombNum)
                    ABTest.getInstance(null)
                        .event("reward_details", mapOf("data" to "炸弹", "level2" to LevelManager.levelName))
                }
            }
        }

        /**
         * Same flow as bombs but grants three tips per finished video: a stored 2 becomes 5.
         */
        override fun buyTipsByVideo(): Boolean {
            return adEasy.showVideo { adInfo, isFinished ->
                if (isFinished) {
                    val tipNum = AppConfigUtil.SKILL_TIP_NUM.value() + 3
                    AppConfigUtil.SKILL_TIP_NUM.value(tipNum)
                    gameLayout.updateSkillTipNum(tipNum)
                    ABTest.getInstance(null)
                        .event("reward_details", mapOf("data" to "放大镜", "level1" to LevelManager.levelName))
                }
            }
        }
    }

    /**
     * Login result is taken and discarded; no state here depends on it.
     */
    object EmptyLoginListener : OnLoginProcessListener {
        override fun finishLoginProcess(code: Int, accountInfo: MiAccountInfo?) {}
    }

    object LeisureClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            UnionEasy.jumpLeisureSubject()
        }
    }

    object TutorialMenuClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (Tools.cantOnclik()) return
        }
    }

    /**
     * Moves the cloud from its own width to the right across to one screen width to the left,
     * restarting from the start each time and repeating without end at a constant speed.
     */
    class CloudLeftFloatAnim(private val view: ImageView) : Runnable {
        override fun run() {
            // view.width is read when the runnable runs, after the post, not when it is
            // constructed.
            val animX = ObjectAnimator.ofFloat(
                view,
                "translationX",
                view.width.toFloat(),
                -DeviceUtil.getScreenWidth().toFloat()
            )
            animX.duration = 18200
            animX.repeatCount = -1
            animX.repeatMode = ValueAnimator.RESTART
            animX.interpolator = LinearInterpolator()
            animX.start()
        }
    }

    /**
     * Mirror of the left cloud: from minus its own width to one screen width right, over 28 s per
     * pass.
     */
    class CloudRightFloatAnim(private val view: ImageView) : Runnable {
        override fun run() {
            val animX = ObjectAnimator.ofFloat(
                view,
                "translationX",
                -view.width.toFloat(),
                DeviceUtil.getScreenWidth().toFloat()
            )
            animX.duration = 28000
            animX.repeatCount = -1
            animX.repeatMode = ValueAnimator.RESTART
            animX.interpolator = LinearInterpolator()
            animX.start()
        }
    }

    /**
     * Listener with an empty cancel handler, used for the settings dialog.
     */
    class DefaultTJDialogListener : OnTJDialogListener {
        override fun onBtCancelClick(view: View) {}
    }

    /**
     * Posting to the view defers the animator's creation to the view's queue, so the width it
     * reads is the laid-out one.
     */
    private fun startCloudFloatAnim1(view: ImageView) {
        view.post(CloudLeftFloatAnim(view))
    }

    private fun startCloudFloatAnim2(view: ImageView) {
        view.post(CloudRightFloatAnim(view))
    }

    /**
     * Builds a one-off RateDialog; continue runs the caller's action, opens rating and logs the
     * level, while cancel opens a feedback email instead.
     */
    private fun showRate(onContinue: () -> Unit) {
        object : RateDialog(this) {
            override fun onBtContinueClick(v: View) {
                super.onBtContinueClick(v)
                onContinue()
                rate()
                ABTest.getInstance(this@MainActivity)
                    .event("rate", "rate:${LevelManager.levelNumber}")
            }

            /**重写点击取消按钮事件*/
            override fun onBtCancelClick(v: View) {
                // The email subject formats the feedback_title string with a value built as "v" +
                // app version + "," + phone type and model.
                super.onBtCancelClick(v)
                Tools.feedback(
                    context,
                    context.resources.getString(R.string.email),
                    String.format(
                        Locale.getDefault(),
                        context.getString(R.string.feedback_title),
                        "v" + DeviceUtil.getAppVersion() + "," + DeviceUtil.getPhoneType() + DeviceUtil.getPhoneModel()
                    ),
                    ""
                )
                ABTest.getInstance(this@MainActivity)
                    .event("rate", "feedback:${LevelManager.levelNumber}")
            }
        }.show()
    }

    /**
     * Returns true only when a rate prompt was shown, which tells the win dialog not to advance
     * yet. Level trigger values come from online parameters, defaulting to 2 and 8.
     */
    fun showRateDialog(): Boolean {
        // Example with defaults: at level 2 with CAN_RATE_1 still true, that flag is cleared and
        // the dialog shown; pressing continue also clears CAN_RATE_2, so level 8 never asks again.
        // Cancel leaves CAN_RATE_2 set.
        if (LevelManager.levelNumber == ADEasy.getOLParameter("rateLevel1").getInt(2)) {
            if (AppConfigUtil.CAN_RATE_1.value()) {
                AppConfigUtil.CAN_RATE_1.value(false)
                showRate {
                    AppConfigUtil.CAN_RATE_2.value(false)
                }
                return true
            }
        } else if (LevelManager.levelNumber == ADEasy.getOLParameter("rateLevel2").getInt(8)) {
            if (AppConfigUtil.CAN_RATE_2.value()) {
                AppConfigUtil.CAN_RATE_2.value(false)
                showRate {
                    AppConfigUtil.CAN_RATE_1.value(false)
                }
                return true
            }
        }
        return false
    }

    /**
     * Slides viewTo in from the right edge to 0 while viewFrom moves one screen width to the left;
     * function runs once the incoming slide ends, after its listener is removed.
     */
    private fun startLayout(viewFrom: View, viewTo: ViewGroup, function: () -> Unit) {
        viewTo.translationX = DeviceUtil.getScreenWidth().toFloat()
        viewTo.visibility = View.VISIBLE
        viewTo.animate().translationX(0f).animOnEnd {
            viewTo.animate().cleanAnimListener()
            function()
        }
        // Also plays any layout animation set on the incoming group, so its children animate as it
        // slides in.
        viewTo.startLayoutAnimation()
        viewFrom.animate().translationX(-DeviceUtil.getScreenWidth().toFloat())
    }

    /**
     * Reverse of startLayout: viewFrom slides one screen width right and becomes INVISIBLE, viewTo
     * returns to translation 0; function runs after the outgoing slide.
     */
    private fun finishLayout(viewFrom: View, viewTo: View, function: () -> Unit) {
        viewFrom.animate().translationX(DeviceUtil.getScreenWidth().toFloat()).animOnEnd {
            viewFrom.visibility = View.INVISIBLE
            viewFrom.animate().cleanAnimListener()
            function()
        }
        viewTo.animate().translationX(0f)
    }

    private fun startMenuLayout(layout: ViewGroup) {
        // A back icon is wired only if the page has one with the id ivBack; pages without it can
        // be left through the back button alone.
        layout.findViewById<ImageView>(R.id.ivBack)?.let { ivBack ->
            ivBack.setOnClickListener {
                finishFrameLayout()
            }
            Tools.setOnclickBackground(ivBack, false)
        }
        frameLayout.addView(
            layout,
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Flags change and the banner is hidden only after the page has fully slid in, so a back
        // press during the slide still goes through settings.
        startLayout(settingLayout, frameLayout) {
            isOpenFrameLayout = true
            isOpenSetting = false
            adEasy.hideBanner()
        }
    }

    /**
     * Shared pattern for the three toggles: read the stored switch, invert it only when
     * updateConfig is true, set the matching icon and return the result without saving it.
     */
    private fun updateMusic(updateConfig: Boolean): Boolean {
        var isOpen = AppConfigUtil.SETTING_MUSIC_SWITCH.value()
        if (updateConfig) {
            isOpen = !isOpen
        }
        if (isOpen) {
            ivMusic.setImageResource(R.drawable.ic_music_3)
        } else {
            ivMusic.setImageResource(R.drawable.ic_music_4)
        }
        return isOpen
    }

    private fun updateSound(updateConfig: Boolean): Boolean {
        var isOpen = AppConfigUtil.SETTING_SOUND_SWITCH.value()
        if (updateConfig) {
            isOpen = !isOpen
        }
        if (isOpen) {
            ivSound.setImageResource(R.drawable.ic_sound_3)
        } else {
            ivSound.setImageResource(R.drawable.ic_sound_4)
        }
        return isOpen
    }

    private fun updateVibration(updateConfig: Boolean): Boolean {
        var isOpen = AppConfigUtil.SETTING_SHOCK_SWITCH.value()
        if (updateConfig) {
            isOpen = !isOpen
        }
        if (isOpen) {
            ivVibration.setImageResource(R.drawable.ic_vibration_3)
        } else {
            ivVibration.setImageResource(R.drawable.ic_vibration_4)
        }
        return isOpen
    }
}
