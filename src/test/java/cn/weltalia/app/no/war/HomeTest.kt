/*
 * Drives MainActivity's home screen under Robolectric. It covers the coin counter and its red dot,
 * offline coin accrual and claiming, the talents dialog, the settings switches and pages, music
 * playback, the exit prompt and the clouds. Each test opens the screen with Nw.main() and calls
 * Nw.idle between a step and its assertions. Assertions read the stores behind the views, such as
 * CoinManager, TalentManager, AppConfigUtil and LevelManager, so a tap is checked for the state it
 * changed and not only for what the view shows.
 */
package cn.weltalia.app.no.war

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TalentsDialog
import app.economy.CoinManager
import app.economy.OfflineReward
import app.economy.TalentManager
import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.ui.menu.AboutLayout
import cn.weltalia.app.no.war.ui.menu.MusicManagerLayout
import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager
import cn.weltalia.app.no.war.utils.MediaPlayerUtil
import com.ew.nativead.card.NativeAdCardDialog
import com.google.gson.Gson
import com.selvinor.ab.test.ABTest
import com.selvinor.common.PrivacyUtil
import com.tjbaobao.framework.database.TJDataBaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import start.StartHarness

/** Home: coins, offline coins, talents, settings with its pages, back, clouds. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Runs before every test, so no test sees what an earlier test stored.
     */
    @Before
    fun setUp() = Nw.fresh()

    /**
     * Returns the resource id that the ImageView's current drawable was created from, read through
     * its Robolectric shadow, so a test can tell which icon a switch shows. The cast means only
     * ImageViews may be passed.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun coinCounterAndTalentsRedDot() {
        // A balance of 12345 must show in thousands as "12k" and light the talents red dot. 499
        // must show in full and leave the dot INVISIBLE.
        CoinManager.setCoin(12345)
        val main = Nw.main().get()
        Nw.idle(500)
        assertEquals("12k", main.findViewById<TextView>(R.id.tvTopCoin).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivRedDot).visibility)
        CoinManager.setCoin(499)
        // The counter is refreshed explicitly through updateCoin before the second reading.
        main.findViewById<cn.weltalia.app.no.war.ui.IndexLayout>(R.id.indexLayout).updateCoin()
        Nw.idle(500)
        assertEquals("499", main.findViewById<TextView>(R.id.tvTopCoin).text.toString())
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.ivRedDot).visibility)
    }

    @Test
    fun offlineCoinsCountOnlyWhileTheirViewIsAttached() {
        // Detaches the offline coin view. Over two base periods the offline total must not change.
        // After the view is reattached, one base period plus 100 must add exactly one
        // TalentManager.getOfflineCoinRate().
        val view = Nw.main().get().findViewById<View>(R.id.offLineCoinView)
        val parent = view.parent as ViewGroup
        Nw.idle(100)
        parent.removeView(view)
        val coins = OfflineReward.getOfflineCoin()
        Nw.idle(2 * OfflineReward.getBaseTime())
        assertEquals(coins, OfflineReward.getOfflineCoin())
        parent.addView(view)
        Nw.idle(OfflineReward.getBaseTime() + 100)
        assertEquals(coins + TalentManager.getOfflineCoinRate(), OfflineReward.getOfflineCoin())
    }

    @Test
    fun offlineCoinsAccrueEachBasePeriodUpToTheCapAndAreClaimedByATap() {
        val cap = TalentManager.getOfflineCoinCap()
        // Starts one rate below the cap, so a single base period reaches the cap exactly. For
        // example, with a cap of 100 and a rate of 10, the store starts at 90 and shows "100".
        OfflineReward.addOfflineCoin(cap - TalentManager.getOfflineCoinRate())
        val controller = Nw.main()
        val main = controller.get()
        val coins = main.findViewById<TextView>(R.id.tvOffLineCoin)
        val full = main.findViewById<View>(R.id.tvTipFinish1)
        Nw.idle(OfflineReward.getBaseTime() + 100)
        assertEquals("$cap", coins.text.toString())
        // The full tip is checked only after the window loses focus and gains it again.
        controller.windowFocusChanged(false).windowFocusChanged(true)
        assertEquals(View.VISIBLE, full.visibility)

        // The claim must add exactly the cap to the wallet, which holds zero at this point. The
        // offline counter then restarts below the cap, the full tip is GONE, and the top counter
        // shows the cap.
        main.findViewById<View>(R.id.offLineCoinView).tap()
        Nw.idle(500)
        assertEquals(cap.toLong(), CoinManager.getCoin())
        assertTrue(coins.text.toString().toInt() < cap)
        assertEquals(View.GONE, full.visibility)
        assertEquals("$cap", main.findViewById<TextView>(R.id.tvTopCoin).text.toString())
    }

    @Test
    fun unionInitAndMiLoginAtTheHomeScreen() {
        // The account preferences hold no uid before the home screen opens and a non-empty uid
        // after it.
        val account = Nw.app.getSharedPreferences("mi_game_center", 0)
        assertEquals(null, account.getString("uid", null))
        Nw.main()
        Nw.idle(100)
        assertTrue(account.getString("uid", null)!!.isNotEmpty())
    }

    @Test
    fun moreGamesCardFromTheHomeIconAndForALevelWithoutBoard() {
        val main = Nw.main().get()
        val icon = main.findViewById<View>(R.id.ivIndexGame)
        assertEquals(View.VISIBLE, icon.visibility)
        // A tap on the home game icon shows a NativeAdCardDialog.
        icon.tap()
        val card = ShadowDialog.getLatestDialog() as NativeAdCardDialog
        assertTrue(card.isShowing)
        card.dismiss()

        // Deletes level1[3]'s row from tb_image, so that starting this level finds no board. The
        // card dialog must show instead, and the last level_begin event must carry value
        // "noLevel".
        TJDataBaseHelper.create(Nw.app).database.delete("tb_image", "code=?", arrayOf(LevelManager.levelResInfo.level1[3]))
        startGame(1, 3)
        assertTrue(ShadowDialog.getLatestDialog() is NativeAdCardDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("noLevel", ABTest.getInstance(null).events.last { it.name == "level_begin" }.values["value"])
    }

    @Test
    fun levelPositionShowsTheNextLevelsThenTheDifficultyChoice() {
        // With Nw.level(0, 4), the home screen lists the next three positions "4", "5", "6" and
        // keeps the difficulty row GONE. With Nw.level(1, 0), the row and its tip are shown.
        Nw.level(0, 4)
        val base = Nw.main().get()
        assertEquals(View.GONE, base.findViewById<View>(R.id.llLevelType).visibility)
        assertEquals(listOf("4", "5", "6"), intArrayOf(R.id.tvLevelPosition1, R.id.tvLevelPosition2, R.id.tvLevelPosition3)
            .map { base.findViewById<TextView>(it).text.toString() })

        Nw.level(1, 0)
        val controller = Nw.main()
        val main = controller.get()
        val tip = main.findViewById<View>(R.id.tvLevelTypeTip)
        assertTrue(main.findViewById<View>(R.id.llLevelType).isShown)
        assertEquals(View.VISIBLE, tip.visibility)
        // Choosing the third difficulty stores type 3 in LevelManager and also in the
        // LEVEL_CONFIG_JSON config, which is parsed back with Gson into LevelConfigInfo.
        main.findViewById<View>(R.id.ivLevelType3).tap()
        assertEquals(3, LevelManager.getLevelType())
        assertEquals(3, Gson().fromJson(AppConfigUtil.LEVEL_CONFIG_JSON.getValue(), LevelConfigInfo::class.java).type)
        // After the window loses and regains focus, the difficulty tip is INVISIBLE.
        controller.windowFocusChanged(false).windowFocusChanged(true)
        assertEquals(View.INVISIBLE, tip.visibility)

        // the next level comes from level3's list; the first advance after the choice moves on
        begin(main)
        assertEquals(LevelManager.levelResInfo.level3[0], LevelManager.levelName)
        // The game title takes its label from the chosen difficulty: type 3 at level3[0] reads
        // "Hard 1".
        assertEquals("Hard 1", main.findViewById<TextView>(R.id.tvGameLevel).text.toString())
        assertEquals(LevelManager.levelResInfo.level3[1], LevelManager.advanceLevel())
    }

    @Test
    fun coinShopOpensFromTheCoinCounterAndCloses() {
        val main = Nw.main().get()
        // The shop opens from the coin counter's buy area, and its close button must dismiss it.
        main.findViewById<View>(R.id.conBuyTopCoin).tap()
        val shop = ShadowDialog.getLatestDialog() as app.dialog.CoinShopDialog
        assertTrue(shop.isShowing)
        shop.findViewById<View>(R.id.fw_dialog_win_bt_close).performClick()
        assertFalse(shop.isShowing)
    }

    @Test
    fun talentsDialogUpgradesWithCostsUpToMaxLevel() {
        // Starts with 600 coins and TalentManager.setLevel(2, 1). The first item's upgrade costs
        // 500, which leaves 100 and raises the HP level to 2. The next price of 3000 cannot be
        // paid from 100, so a second tap shows app_no_coin and leaves the level at 2. Item 1
        // answers talents_max_level and takes no coins.
        CoinManager.setCoin(600)
        TalentManager.setLevel(2, 1)
        val main = Nw.main().get()
        main.findViewById<View>(R.id.ivTalents).tap()
        val dialog = ShadowDialog.getLatestDialog() as TalentsDialog
        Nw.idle(500)
        // The tutorial tip shows on the first opening of the dialog. The final assertion expects
        // it GONE on the dialog object found earlier once the talents icon is tapped again.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvTutorialsTip).visibility)
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(5, list.adapter!!.itemCount)
        // Measures and lays out the list at 300 by 600 before every lookup, so the RecyclerView
        // binds a view holder for the position. Without a layout pass,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        fun item(position: Int): View {
            list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 300, 600)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals("500", item(0).findViewById<TextView>(R.id.tvCoin).text.toString())

        item(0).findViewById<View>(R.id.llUpdate).performClick()
        Nw.idle(500)
        assertEquals(100L, CoinManager.getCoin())
        assertEquals(2, TalentManager.getHpLevel())
        assertEquals("Lv2", item(0).findViewById<TextView>(R.id.tvProgress).text.toString())
        assertEquals("3000", item(0).findViewById<TextView>(R.id.tvCoin).text.toString())
        assertEquals("100", main.findViewById<TextView>(R.id.tvTopCoin).text.toString())

        item(0).findViewById<View>(R.id.llUpdate).performClick()
        assertEquals(main.getString(R.string.app_no_coin), ShadowToast.getTextOfLatestToast())
        assertEquals(2, TalentManager.getHpLevel())
        item(1).findViewById<View>(R.id.llUpdate).performClick()
        assertEquals(main.getString(R.string.talents_max_level), ShadowToast.getTextOfLatestToast())
        assertEquals(100L, CoinManager.getCoin())

        dialog.dismiss()
        main.findViewById<View>(R.id.ivTalents).tap()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvTutorialsTip).visibility)
    }

    @Test
    fun settingsSwitchesAreStoredAndShown() {
        val main = Nw.main().get()
        main.findViewById<View>(R.id.ivIndexSetting).tap()
        Nw.idle(1500)
        assertTrue(main.findViewById<View>(R.id.settingLayout).isShown)
        // Each switch is tapped once and must turn its stored setting off. The icons then become
        // the _4 drawables, and a second tap on sound turns it back on and shows ic_sound_3.
        for ((id, item) in listOf(R.id.ivMusic to AppConfigUtil.SETTING_MUSIC_SWITCH,
                R.id.ivSound to AppConfigUtil.SETTING_SOUND_SWITCH, R.id.ivVibration to AppConfigUtil.SETTING_SHOCK_SWITCH)) {
            main.findViewById<View>(id).tap()
            assertFalse(item.value())
        }
        assertEquals(R.drawable.ic_music_4, icon(main.findViewById(R.id.ivMusic)))
        assertEquals(R.drawable.ic_sound_4, icon(main.findViewById(R.id.ivSound)))
        assertEquals(R.drawable.ic_vibration_4, icon(main.findViewById(R.id.ivVibration)))
        main.findViewById<View>(R.id.ivSound).tap()
        assertTrue(AppConfigUtil.SETTING_SOUND_SWITCH.value())
        assertEquals(R.drawable.ic_sound_3, icon(main.findViewById(R.id.ivSound)))
    }

    /**
     * Reads the private field player of MediaPlayerUtil's static instance by reflection, where
     * null means no player exists. Renaming either field breaks these tests when they run, not
     * when they compile.
     */
    private fun music() = MediaPlayerUtil::class.java.getDeclaredField("player").apply { isAccessible = true }
        .get(MediaPlayerUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)) as MediaPlayer?

    @Test
    fun musicPlaysWhileSwitchedOnAndPausesAfterTheActivity() {
        // Gives every media source a 60000 ms duration with no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        val controller = Nw.main()
        val main = controller.get()
        assertTrue(music()!!.isPlaying)
        // Right after pause the music still plays and it stops only after the idle call. resume
        // plays it again.
        controller.pause()
        assertTrue(music()!!.isPlaying)
        Nw.idle(2000)
        assertFalse(music()!!.isPlaying)
        controller.resume()
        assertTrue(music()!!.isPlaying)

        main.findViewById<View>(R.id.ivIndexSetting).tap()
        Nw.idle(1500)
        // Switching music off leaves no player, and a pause and resume must not create one.
        // Switching it back on plays again.
        main.findViewById<View>(R.id.ivMusic).tap()
        assertEquals(null, music())
        controller.pause().resume()
        assertEquals(null, music())
        main.findViewById<View>(R.id.ivMusic).tap()
        assertTrue(music()!!.isPlaying)
    }

    @Test
    fun settingsPagesRateAndBackOneStepAtATime() {
        val controller = Nw.main()
        val main = controller.get()
        val frame = main.findViewById<ViewGroup>(R.id.frameLayout)
        val banner = main.findViewById<ViewGroup>(R.id.bannerLayout)
        // The banner holds one child on the home screen. Opening the music page empties it, and
        // going back restores it.
        assertEquals(1, banner.childCount)
        main.findViewById<View>(R.id.ivIndexSetting).tap()
        Nw.idle(1500)

        main.findViewById<View>(R.id.rlMenuMusic).tap()
        Nw.idle(1500)
        assertTrue(frame.getChildAt(0) is MusicManagerLayout)
        assertEquals(0, banner.childCount)
        // Back closes one level at a time: the page leaves the frame while the settings layout
        // stays shown.
        main.onBackPressed()
        Nw.idle(1500)
        assertEquals(0, frame.childCount)
        assertEquals(1, banner.childCount)
        assertTrue(main.findViewById<View>(R.id.settingLayout).isShown)

        main.findViewById<View>(R.id.rlMenuAbout).tap()
        Nw.idle(1500)
        val about = frame.getChildAt(0) as AboutLayout
        // The About page shows version "1.0". Its email link starts an ACTION_SENDTO to the app's
        // address, and the subject contains "v1.0,".
        assertEquals("1.0", about.findViewById<TextView>(R.id.tvAppVersion).text.toString())
        about.findViewById<View>(R.id.tvEmail).tap()
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + main.getString(R.string.email), mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("v1.0,"))
        about.findViewById<View>(R.id.ivBack).performClick()
        Nw.idle(1500)

        // The privacy row and the terms row each open a page whose title and WebView URL must
        // match PrivacyUtil's paths. Back closes each page in turn.
        for ((row, title, page) in listOf(
                Triple(R.id.rlMenuPrivacy, com.selvinor.common.R.string.tj_common_privacy_title, PrivacyUtil.getPrivacyHtmlPath()),
                Triple(R.id.rlMenuTerms, com.selvinor.common.R.string.tj_common_terms_title, PrivacyUtil.getTermsHtmlPath()))) {
            main.findViewById<View>(row).tap()
            Nw.idle(1500)
            assertEquals(main.getString(title), frame.findViewById<TextView>(R.id.tvTitle).text.toString())
            assertEquals(page, shadowOf(frame.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            main.onBackPressed()
            Nw.idle(1500)
        }

        main.findViewById<View>(R.id.rlMenuRate).tap()
        assertEquals("market://details?id=" + main.packageName, shadowOf(main).nextStartedActivity.dataString)

        // Back from settings hides that layout and must return indexLayout to translationX 0.
        main.onBackPressed()
        Nw.idle(1500)
        assertFalse(main.findViewById<View>(R.id.settingLayout).isShown)
        assertEquals(0f, main.findViewById<View>(R.id.indexLayout).translationX)

        // Back on home shows an AlertDialog. Its negative button keeps the activity, and its
        // positive button finishes it.
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Nw.idle(100)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Nw.idle(100)
        assertTrue(main.isFinishing)
    }

    @Test
    fun cloudsDriftOnceTheWindowHasFocus() {
        // Built with Robolectric's setup() without a focus change, so the clouds stay at 0. They
        // drift apart only once windowFocusChanged(true) is called.
        val controller = StartHarness.track(org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup())
        val left = controller.get().findViewById<View>(R.id.ivCloudFloat1)
        val right = controller.get().findViewById<View>(R.id.ivCloudFloat2)
        Nw.idle(1000)
        assertEquals(0f, left.translationX)
        controller.windowFocusChanged(true)
        Nw.idle(1000)
        assertTrue(left.translationX < 0)
        assertTrue(right.translationX > 0)
    }
}
