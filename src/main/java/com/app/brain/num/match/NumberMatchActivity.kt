/*
 * Hosts the home, calendar and game screens in one layout and switches between them with view
 * animations, tracking the visible screen in currentScreen and, for the game, the screen it was
 * started from in previousScreen. onCreate wires the three child layouts to inner listener
 * classes, which call back into the start, return and show methods here. Back presses, swipe
 * flings and tab taps all move between screens through those same methods. Lifecycle calls are
 * forwarded to AppSdk and drive background music, and ad and billing callbacks turn the banner on
 * or off through the no-ads setting.
 */
package com.app.brain.num.match

import android.animation.Animator
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.app.ad.info.AdInfo
import com.app.ad.info.SceneInfo
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.dialog.RankingDialog
import com.app.brain.num.match.layout.CalendarLayout
import com.app.brain.num.match.layout.GameLayout
import com.app.brain.num.match.layout.IndexLayout
import com.app.brain.num.match.utils.MediaPlayerUtil
import com.app.brain.num.match.utils.SoundPoolPlayer
import com.app.common.PrivacyDialog
import com.app.sdk.AppRate
import com.app.sdk.AppSdk
import com.selvinor.lib.billing.BillingManager
import com.selvinor.lib.billing.base.info.BillingEasyResult
import com.selvinor.lib.billing.base.info.PurchaseInfo
import com.selvinor.lib.billing.base.listener.BillingEasyListener
import com.app.sdk.AppCore
import ads.AdListener
import ads.AdManager
import analytics.Analytics
import anim.SimpleAnimatorListener
import common.AppSettings
import common.onEnd
import databinding.NumberMatchBinding
import dialogs.NoticeDialog
import dialogs.SettingsDialog
import gesture.BaseGestureListener
import gesture.GestureHelper
import res.ColorRes
import res.IdRes
import res.SoundRes
import res.StringRes
import util.EmailSender
import util.StatusBar
import util.ViewTintUtil
import java.util.Locale

/**
 * 主界面，负责首页、日历和游戏页面之间的切换
 */
class NumberMatchActivity : BaseActivity() {

  //绑定类
  private lateinit var viewBinding:NumberMatchBinding

  /*--- sdk ---*/
  private val adListener = AdEventListener() // Listener for ad events

  /*--- view ---*/
  private var firstFocus = true // Whether the window has gained focus for the first time
  /**
   * Created on the first touch that reaches onTouchEvent; fling results go to SwipeListener, which
   * is the only place swipes change screens.
   */
  val swipeHelper: GestureHelper by lazy {
    val mHelper = GestureHelper(this)
    mHelper.setListener(SwipeListener())
    mHelper
  }

  /*--- other ---*/
  /**音乐工具*/
  lateinit var mediaPlayer : MediaPlayerUtil
  /**声音播放器*/
  private val soundPoolPlayer: SoundPoolPlayer by lazy { SoundPoolPlayer(this) }

  /*--- tab ---*/
  /**当前屏幕*/
  private var currentScreen// Current screen type ("index", "calendar", "game")
   = SCREEN_INDEX
  /**先前屏幕*/
  private var previousScreen// Previous screen type before entering game
   = SCREEN_INDEX

  /*-------------------------*/
  /*         Override        */
  /*-------------------------*/
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    //创建布局
    viewBinding = NumberMatchBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)
    AppSdk.onCreate(this)

    //设置状态栏颜色
    setStatusBarColor(resources.getColor(ColorRes.status_bar_bg))

    // Assigned in onCreate, which runs before onResume, onPause and onDestroy, so those methods
    // can use the lateinit field without an initialization check.
    mediaPlayer = MediaPlayerUtil.create(applicationContext,SoundRes.bgm,true)

    // Runs before initSounds, but only stores listeners; the lazy soundPoolPlayer is first created
    // inside initSounds, and all three layouts get that same instance.
    initListeners() // Initialize all click listeners
    initSounds() // Load sounds and set to layouts
    initBilling() // Initialize billing and subscriptions
    // Must be set before any back press, because onBackPressed asks AppDialog first whether an
    // open dialog consumed it.
    AppDialog.init(findViewById<ViewGroup>(IdRes.dialogLayout)) // 初始化对话框容器

    // 双击返回键退出
    isOnclickTwoExit()

    // 处理不显示广告
    val isNoAds = intent.getBooleanExtra("is_noads",false)
    // Only a true extra is written; a missing extra defaults to false and leaves the stored no-ads
    // setting as it was, so a previous purchase is not cleared.
    if (isNoAds) {
      AppSettings.setNoAds(isNoAds)
    }

    // Register for ad events for analytics logging
    AdManager.addListener(adListener)

    //注册排行榜
    RankingDialog.register()

    //show隐私条款对话框
    AppSdk.showPrivacyDialog(this, object : PrivacyDialog.Callback {
      override fun onExit() {}
      override fun onAccept() {}
    })
  }

  /**
   * AdEventListener is an inner class holding this activity, so it is removed from AdManager here
   * so that the manager no longer keeps it.
   */
  override fun onDestroy() {
    super.onDestroy()
    AppSdk.onDestroy(this)
    mediaPlayer.release()
    AdManager.removeListener(adListener) // Remove ad listener
  }

  public override fun onResume() {
    super.onResume()
    AppSdk.onResume(this)
    // Music restarts on resume only while the setting is on; onPause always hands the player to
    // schedulePause.
    if (AppSettings.isMusicEnabled()) {
      //播放背景音乐
      mediaPlayer.play()
    }
  }

  override fun onPause() {
    super.onPause()
    AppSdk.onPause(this)
    mediaPlayer.schedulePause()
  }

  //返回键处理
  override fun onBackPressed() {
    // Order: an open dialog takes the press first, then the game returns to the screen it was
    // started from, the calendar goes to home, and only the home screen falls through to the
    // default handling. currentScreen becomes SCREEN_GAME only when a start animation ends, so a
    // press during that animation is handled as the earlier screen.
    if (AppDialog.onBackPress()) return
    when (currentScreen) {
      SCREEN_GAME -> {
        soundPoolPlayer.play(SOUND_CLICK)
        when (previousScreen) {
          SCREEN_INDEX -> returnToIndex()
          else -> returnToCalendar()
        }
      }

      SCREEN_CALENDAR -> showIndex()
      else -> super.onBackPressed()
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Every touch is fed to the gesture helper first; its result is ignored and the default
    // handling decides the return value.
    swipeHelper.onTouchEvent(event)
    return super.onTouchEvent(event)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // firstFocus limits the notice check to the first time this activity's window gains focus, not
    // every time focus returns.
    if (firstFocus && hasFocus) {
      firstFocus = false
      if (AppSettings.shouldShowNotice()) {
        showNoticeDialog()
      }
    }
  }

  /*-------------------------*/
  /*          init           */
  /*-------------------------*/
  /**初始化监听*/
  private fun initListeners() {
    // Tab taps and the three layouts' callbacks are the entry points that move between screens.
    viewBinding.tabIndex.setOnClickListener { showIndex() }
    viewBinding.tabCalendar.setOnClickListener { showCalendar() }
    viewBinding.indexLayout.setOnIndexListener(IndexListener())
    viewBinding.gameLayout.setOnGameListener(GameListener())
    viewBinding.calendarLayout.setOnCalendarListener(CalendarListener())
  }

  /**初始化声音*/
  private fun initSounds() {
    // All ids the layouts play are loaded once here into the shared pool.
    soundPoolPlayer.loadSounds(
      intArrayOf(
        SOUND_CLICK,
        SOUND_LOAD,
        SOUND_SWIPE,
        SOUND_EXP,
        SOUND_PASS,
        SOUND_FAIL,
        SOUND_LONG_COMBO,
        SOUND_COMBO,
        SOUND_LINE,
        SOUND_HIDE
      )
    )
    viewBinding.indexLayout.setSoundPoolPlayer(soundPoolPlayer)
    viewBinding.gameLayout.setSoundPoolPlayer(soundPoolPlayer)
    viewBinding.calendarLayout.setSoundPoolPlayer(soundPoolPlayer)
  }

  /**初始化应用内支付*/
  private fun initBilling() {
    BillingManager.init(AppCore.application)
    // Registers the product code "noads", which is also the code BillingListener compares against.
    BillingManager.addProduct("inapp-non-consumable", "noads")
    // The listener is set before connect so that results arriving from the connection reach
    // BillingListener.
    BillingManager.setListener(BillingListener())
    BillingManager.connect(this)
  }

  /*-------------------------*/
  /*          Func           */
  /*-------------------------*/
  /**
   * Shows the index (home) screen.
   */
  private fun showIndex() {
    // The early return stops a repeated tap or fling from replaying the slide animation and click
    // sound.
    if (currentScreen == SCREEN_INDEX) return
    currentScreen = SCREEN_INDEX

    //修改颜色
    val indexColor: Int = ColorRes.tab_index_bg
    val calendarColor: Int = ColorRes.tab_calendar_bg

    setStatusBarColor(resources.getColor(ColorRes.status_bar_bg))

    viewBinding.indexLayout.slideIn()
    viewBinding.calendarLayout.hidePanel()
    // The active tab's label and icon get tab_index_bg and the other tab gets tab_calendar_bg;
    // showCalendar swaps these two colors.
    viewBinding.tvIndexLabel.setTextColor(resources.getColor(indexColor))
    viewBinding.tvCalendarLabel.setTextColor(resources.getColor(calendarColor))
    ViewTintUtil.tint(viewBinding.ivMainIndex,resources.getColor(indexColor))
    ViewTintUtil.tint(viewBinding.ivMainCalendar,resources.getColor(calendarColor))
    soundPoolPlayer.play(SOUND_CLICK)
  }

  /**
   * Shows the daily challenge calendar screen.
   */
  private fun showCalendar() {
    // Same guard as showIndex; the status bar here takes the calendar tab color instead of
    // status_bar_bg.
    if (currentScreen == SCREEN_CALENDAR) return
    currentScreen = SCREEN_CALENDAR

    //修改颜色
    val indexColor: Int = ColorRes.tab_index_bg
    val calendarColor: Int = ColorRes.tab_calendar_bg

    setStatusBarColor(resources.getColor(calendarColor))

    viewBinding.indexLayout.slideOut()
    viewBinding.calendarLayout.showPanel()
    viewBinding.tvIndexLabel.setTextColor(resources.getColor(calendarColor))
    viewBinding.tvCalendarLabel.setTextColor(resources.getColor(indexColor))
    ViewTintUtil.tint(viewBinding.ivMainCalendar,resources.getColor(indexColor))
    ViewTintUtil.tint(viewBinding.ivMainIndex,resources.getColor(calendarColor))
    soundPoolPlayer.play(SOUND_CLICK)
  }

  //展示公告窗口
  private fun showNoticeDialog() {
    NoticeDialog(this)
      .setSoundPlayer(soundPoolPlayer)
      .show()
  }

  //开始游戏
  private fun startIndexGame(configName: String) {
    // The game is started right away while the home layout and bottom panel animate out; the panel
    // moves down by its own height and fades to transparent.
    viewBinding.gameLayout.startGame(configName)
    viewBinding.indexLayout.animateOut()
    viewBinding.bottomPanel.animate()
      .translationY(viewBinding.bottomPanel.height.toFloat())
      .alpha(0F)
      .setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          viewBinding.gameLayout.showWithFade()
          // Screen state changes only when the panel animation ends, and previousScreen records
          // home so the back press returns there.
          currentScreen = SCREEN_GAME
          previousScreen = SCREEN_INDEX
        }
      })
      .start()

    //修改颜色
    setStatusBarColor(resources.getColor(ColorRes.status_bar_bg))
  }

  /**
   * Starts a game from calendar.
   * @param configName the game configuration name.
   */
  private fun startCalendarGame(configName: String) {
    // Mirrors startIndexGame, but hides the calendar layout and records the calendar as
    // previousScreen.
    viewBinding.gameLayout.startGame(configName)
    viewBinding.calendarLayout.hideWithAnimation()
    viewBinding.bottomPanel.animate()
      .translationY(viewBinding.bottomPanel.height.toFloat())
      .alpha(0F)
      .setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          viewBinding.gameLayout.showWithFade()
          currentScreen = SCREEN_GAME
          previousScreen = SCREEN_CALENDAR
        }
      })
      .start()

    //修改颜色
    setStatusBarColor(resources.getColor(ColorRes.status_bar_bg))
  }

  //从游戏返回日历页面
  fun returnToCalendar() {
    // Unlike the start methods, state changes immediately; the calendar is shown only after the
    // game layout has faded out.
    currentScreen = SCREEN_CALENDAR
    viewBinding.gameLayout.fadeOutAndRun {
      viewBinding.calendarLayout.showWithAnimation()
    }
    // ViewPropertyAnimator starts on its own without start(); the panel slides back to its resting
    // position and becomes opaque.
    viewBinding.bottomPanel.animate()
      .translationY(0F)
      .alpha(1F)
      .setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
        }
      })

    //修改颜色
    val newColor: Int = ColorRes.tab_calendar_bg
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      window.navigationBarColor = Color.parseColor("#ffffff")
    }
    // Restores the calendar status bar color, matching what showCalendar sets.
    setStatusBarColor(resources.getColor(newColor))
  }

  //从游戏返回首页
  fun returnToIndex() {
    // Status bar is left unchanged, since starting a game already set status_bar_bg, the same
    // color showIndex uses.
    currentScreen = SCREEN_INDEX
    viewBinding.gameLayout.fadeOutAndRun {
      viewBinding.indexLayout.animateIn()
    }
    viewBinding.bottomPanel.animate()
      .translationY(0F)
      .alpha(1F)
      .setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
        }
      })
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      window.navigationBarColor = Color.parseColor("#ffffff")
    }
  }

  /**
   * Called on every screen change; each call also rewrites the system UI flags.
   */
  fun setStatusBarColor(color: Int) {

    //Lollipop 起画状态栏背景（半透明状态栏会忽略 statusBarColor），之前加 FLAG_TRANSLUCENT_STATUS，半透明状态栏
    window.addFlags(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS else WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

    // From Lollipop the window paints the bar directly; before that, the StatusBar helper draws
    // the color under the translucent status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor = color
    } else {
      val statusBar = StatusBar(this)
      statusBar.setLightStatusBar(true)
      statusBar.setColor(color)
    }

    //隐藏导航栏，布局仍延伸到状态栏下，6.0及以上状态栏使用深色文字
    val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    // systemUiVisibility replaces the whole flag set, so any flag not listed here is cleared.
    window.decorView.systemUiVisibility = flags
  }

  //显示设置对话框
  private fun showSettingsDialog() {
    SettingsDialog(this)
      .setListener(SettingsListener())
      .show()
  }


  /*----------------------------------*/
  /*          Listener And Call       */
  /*----------------------------------*/
  private inner class IndexListener : IndexLayout.OnIndexListener {
    override fun onMenuRequested() {
      showSettingsDialog()
    }

    override fun onStartGame(configName: String) {
      startIndexGame(configName)
    }
  }

  private inner class GameListener : GameLayout.GameLayoutListener {
    /**
     * The game's hint request opens the same settings dialog as the home menu.
     */
    override fun onHint() {
      showSettingsDialog()
    }

    override fun onPauseRequested() {
      // Routed through onBackPressed so a pause request follows the same path: dialogs first, then
      // a return to the previous screen.
      onBackPressed()
    }

    override fun onShow() {
      // Show banner ad when game layout is shown
      if (!AppSettings.isNoAds()) {
        AdManager.showBanner(this@NumberMatchActivity, mSceneInfo, viewBinding.bannerLayout)
        AdManager.preload(this@NumberMatchActivity, mSceneInfo)
        viewBinding.bannerLayout.visibility =  View.VISIBLE
        val anim = viewBinding.bannerLayout.animate()
          .alpha(1F)
        anim.onEnd {
        }
      }
    }

    /**
     * Runs whether or not a banner was shown; the banner is removed and its container hidden only
     * after the fade to transparent ends.
     */
    override fun onHideStart() {
      // Hide banner ad when game layout is about to hide
      val anim = viewBinding.bannerLayout.animate().alpha(0F)
      anim.setListener(object : SimpleAnimatorListener {
        override fun onAnimationEnd(animation: Animator?) {
          AdManager.removeBanner(this@NumberMatchActivity)
          viewBinding.bannerLayout.visibility = View.GONE
        }
      })
    }
  }

  private inner class CalendarListener : CalendarLayout.CalendarCallback {
    override fun onStartGame(configName: String) {
      startCalendarGame(configName)
    }

    override fun onBackPressed() {
      // Acts only on the calendar screen; other screens ignore the layout's back request.
      if (currentScreen == SCREEN_CALENDAR) showIndex()
    }
  }

  private inner class SwipeListener : BaseGestureListener() {
    override fun onFling(velocityX: Float, velocityY: Float) {
      // A positive velocityX moves from calendar to home; any other value, zero included, moves
      // from home to calendar. The game screen ignores flings.
      if (velocityX > 0) {
        if (currentScreen == SCREEN_CALENDAR) {
          showIndex()
        }
      } else {
        if (currentScreen == SCREEN_INDEX) {
          showCalendar()
        }
      }
    }

    override fun onScroll(startX: Float, startY: Float, offsetX: Float, offsetY: Float) {}
    override fun onStateChanged(pointerCount: Int) {}
  }

  private inner class SettingsListener : SettingsDialog.Listener {
    override fun onFeedback() {
      soundPoolPlayer.play(SOUND_CLICK)
      // The version is passed as a format argument, so the title string receives "v" followed by
      // versionName, for example "v2.1" when versionName is "2.1".
      val subject = String.format(
        Locale.getDefault(),
        resources.getString(StringRes.nm_feedback_title),
        "v" + AppCore.config.versionName
      )
      EmailSender.send(this@NumberMatchActivity,resources.getString(StringRes.nm_email),subject,"")
    }

    override fun onNotice() {
      soundPoolPlayer.play(SOUND_CLICK)
      showNoticeDialog()
    }

    override fun onRate() {
      soundPoolPlayer.play(SOUND_CLICK)
      AppRate.rate(this@NumberMatchActivity)
    }

    /**
     * Stores the setting, then plays or pauses music through a player obtained from
     * MediaPlayerUtil.create.
     */
    override fun onSoundToggle(isOn: Boolean) {
      soundPoolPlayer.play(SOUND_CLICK)
      AppSettings.setSoundEnabled(isOn)
      if (isOn) {
        MediaPlayerUtil.create(this@NumberMatchActivity).play()
      } else {
        MediaPlayerUtil.create(this@NumberMatchActivity).pause()
      }
    }

    override fun onVibrationToggle(isOn: Boolean) {
      AppSettings.setVibrationEnabled(isOn)
      if (isOn) {
        // The click sound plays only when vibration is switched on.
        soundPoolPlayer.play(SOUND_CLICK)
      }
    }

    override fun onTerms() {
      soundPoolPlayer.play(SOUND_CLICK)
      PrivacyDialog.startTermActivity(this@NumberMatchActivity)
    }

    override fun onPrivacy() {
      soundPoolPlayer.play(SOUND_CLICK)
      PrivacyDialog.startPrivacyActivity(this@NumberMatchActivity)
    }
  }

  private inner class AdEventListener : AdListener<AdInfo> {
    override fun onAdShow(adInfo: AdInfo) {
      // Builds a label of the form nm_<ad type>_<game mode>, so the event records which game mode
      // was active when the ad appeared.
      val screen = "nm_" + adInfo.type + "_" + viewBinding.gameLayout.mode
      Analytics.logEvent("nm_ad", mapOf("data" to screen))
      Analytics.logEvent("ad_show", mapOf("data" to "nm_" + adInfo.type))
    }
  }

  private inner class BillingListener : BillingEasyListener {
    override fun onPurchases(result: BillingEasyResult, purchaseInfoList: MutableList<PurchaseInfo>) {
      // Only successful results are read. For each valid purchase, only the first product's code
      // is checked against "noads".
      if (result.isSuccess) {
        for (purchaseInfo in purchaseInfoList) {
          if (purchaseInfo.isValid && purchaseInfo.productList.isNotEmpty()) {
            if (purchaseInfo.productList.first().code == "noads") {
              AppSettings.setNoAds(true)
              // The banner removal is posted to the UI thread because it touches views.
              runOnUiThread { AdManager.removeBanner(this@NumberMatchActivity) }
            }
          }
        }
      }
    }

    override fun onQueryOrder(result: BillingEasyResult, purchaseInfoList: MutableList<PurchaseInfo>) {
      // Order queries share the purchase handling, so an earlier no-ads purchase found by a query
      // also sets the flag and removes the banner.
      onPurchases(result, purchaseInfoList)
    }
  }

  /**
   * mSceneInfo is the single scene used for both showing and preloading the game banner.
   */
  companion object {
    //*-- ad --*/
    val mSceneInfo: SceneInfo = SceneInfo.Builder().setSceneId("NumberMatch").build()

    /*-- TAB --*/
    const val SCREEN_INDEX: String = "index"
    /**
     * Screen names are plain strings compared by equality in the when branches and guards above.
     */
    const val SCREEN_CALENDAR: String = "calendar"
    const val SCREEN_GAME: String = "game"

    /*-- sound --*/
    val typeface: Typeface = Typeface.createFromAsset(AppCore.getContext().assets,"font/Arial.ttf")
    /**
     * Aliases of SoundRes ids; this same set is loaded in initSounds and played through
     * soundPoolPlayer.
     */
    val SOUND_CLICK: Int = SoundRes.click
    val SOUND_LOAD: Int  = SoundRes.load
    val SOUND_SWIPE: Int = SoundRes.swipe
    val SOUND_EXP: Int = SoundRes.exp
    val SOUND_PASS: Int = SoundRes.pass
    val SOUND_FAIL: Int = SoundRes.fail
    val SOUND_LONG_COMBO: Int = SoundRes.long_combo
    val SOUND_COMBO: Int = SoundRes.combo
    val SOUND_LINE: Int = SoundRes.line
    val SOUND_HIDE: Int = SoundRes.hide
  }
}
