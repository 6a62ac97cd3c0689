/*
 * Base activity that ties a shared ad helper and background music to each screen's lifecycle, and
 * reports ad events to an A/B-testing event log. onCreate sets up the window and status bar,
 * creates the music player, turns on automatic banner and interstitial display, and then starts
 * the ad helper. Later pause, resume, destroy, result and permission callbacks run the framework's
 * own handling first and then pass to the helper. Music plays on resume and gets a scheduled stop
 * on pause, but only while the music setting is on.
 */
package cn.weltalia.app.no.war

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager

import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.MediaPlayerUtil

import com.logic.pop.sudoku.brain.mi.R
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.tjbaobao.framework.tjbase.TJActivity
import com.tjbaobao.framework.ui.BaseTitleBar
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.imp.ADEasyActivityImp

abstract class AppActivity : TJActivity(), ADEasyActivityImp {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mediaPlayer: MediaPlayerUtil

    /**
     * Built on first access with this activity as both context and callback receiver, so each
     * activity gets its own instance.
     */
    val adEasy: ADEasy.ADEasyInstance by lazy { ADEasy.getInstance(this, this) }

    /**
     * Joins type and group with an underscore, e.g. type "banner" and group "g1" give "banner_g1".
     */
    private fun getAdTag(info: ADInfo): String {
        return info.type + "_" + info.group
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adEasy.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAdClick(adInfo: ADInfo) {
        super.onAdClick(adInfo)
        ABTest.getInstance(null).event("onAdClick", mapOf(Pair("data", getAdTag(adInfo))))
    }

    override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
        super.onAdClose(adInfo, isReward)
        // The second entry uses "true" or "false" as its key, so the reward outcome is recorded as
        // a key whose value is the same tag.
        ABTest.getInstance(null).event(
            "onAdClose",
            mapOf(Pair("data", getAdTag(adInfo)), Pair(isReward.toString(), getAdTag(adInfo)))
        )
    }

    override fun onAdError(adInfo: ADInfo?, message: String?) {
        super.onAdError(adInfo, message)
    }

    override fun onAdInit() {
        super.onAdInit()
    }

    override fun onAdLoad(adInfo: ADInfo, success: Boolean) {
        super.onAdLoad(adInfo, success)
        // Only successful loads are reported; failed loads send no event.
        if (success) {
            ABTest.getInstance(null).event(
                "onAdLoad",
                getAdTag(adInfo)
            )
        }
    }

    override fun isActivityFinish(): Boolean {
        return this.isFinishing
    }

    override fun onAdShow(adInfo: ADInfo) {
        super.onAdShow(adInfo)
        ABTest.getInstance(null).event(
            "onAdShow",
            getAdTag(adInfo)
        )
    }

    override fun onCreate(bundle: Bundle?) {
        // On API 28 and above, lets the layout extend into the short-edge display cutout; set
        // before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = this.window
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        super.onCreate(bundle)

        val statusBarColor = Color.parseColor("#3FABDC")
        // API 21+ colours the status bar through the window; API 19–20 falls back to a tint view;
        // older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarColor
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager(activity).apply {
                setStatusBarTintEnabled(true)
                setStatusBarTintColor(statusBarColor)
            }
        }

        // Uses the application context rather than the activity; the track comes from
        // getMediaMusicId.
        mediaPlayer = MediaPlayerUtil.create(context.applicationContext, getMediaMusicId(), true)
        // Both auto-show flags are set before adEasy.onCreate starts the helper.
        adEasy.isAutoShowBanner(true)
        adEasy.isAutoShowInterstitial(true)
        adEasy.onCreate()
    }

    /**
     * Returns null when the current layout has no view with the bannerLayout id.
     */
    override fun onCreateBanner(): ViewGroup? {
        return findViewById(R.id.bannerLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        adEasy.onDestroy()
    }

    override fun onInitTitleBar(titleBar: BaseTitleBar) {

    }

    override fun onInitValues(bundle: Bundle?) {

    }

    override fun onPause() {
        super.onPause()
        adEasy.onPause()
        // The setting is read at each call, so turning music off between resume and pause leaves
        // the stop unscheduled.
        if (AppConfigUtil.SETTING_MUSIC_SWITCH.value()) {
            mediaPlayer.scheduleStop()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        adEasy.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        adEasy.onResume()
        if (AppConfigUtil.SETTING_MUSIC_SWITCH.value()) {
            mediaPlayer.play()
        }
    }

    private fun getMediaMusicId(): Int {
        return R.raw.walk_in_the_park
    }
}
