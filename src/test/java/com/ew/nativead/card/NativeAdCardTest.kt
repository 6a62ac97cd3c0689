/*
 * Robolectric tests of the native ad card dialog. A JSON card config is loaded through
 * NativeAdCardHelper.initConfig, and the card is shown and its pages and links are checked. The
 * config sits in static state on NativeAdCardDialog and only the first valid one is taken, so
 * freshProcess clears the success flag and the ad list before each test. showCard runs the main
 * looper to the end of the close button's fade-in. page reaches a page's view through
 * CardPagerAdapter.findHolder. The last test checks that a page reused after onDestroy gets a new
 * media player.
 */
package com.ew.nativead.card

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ew.nativead.card.adapter.CardPagerAdapter
import com.ew.nativead.card.info.ConfigInfo
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NativeAdCardTest {
    // TJApplication.onInitAfter's built-in card config, used when no online one is served
    private val builtIn = """{"isOpen":true,"title":{"cn":"示例工作室出品","en":"More wonderful"},"button":{"cn":"马上开玩","en":"Play Now"},"adList":[{"weight":1,"pkg":"com.example.forum.sudoku","title":{"cn":"数独大本营","en":"SudokuOur"},"desc":{"cn":"多人在线Pk,精品数独游戏社区","en":"Multiplayer online PK, boutique Sudoku game community"},"link":"market://details?id=com.example.forum.sudoku","img":"https://assets.example/SudokuWar/sudoku_pk_img_630.jpg"}],"loopCount":1}"""

    /**
     * Builds one ad entry with only an English title and an empty image. The link is empty unless
     * one is given.
     */
    private fun ad(pkg: String, weight: Int, link: String = "") =
        """{"weight":$weight,"pkg":"$pkg","title":{"en":"$pkg"},"desc":{"en":"d"},"link":"$link","img":""}"""

    private lateinit var activity: Activity

    @Before
    fun freshProcess() {
        // A US locale makes the card pick the "en" texts.
        Locale.setDefault(Locale.US)
        // the card config is process-wide and taken once; each test stands for a new process
        NativeAdCardDialog.isConfigSuccess = false
        NativeAdCardDialog.configInfo.adList?.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun showCard(): Dialog {
        assertTrue(NativeAdCardHelper.hasAd(activity))
        assertTrue(NativeAdCardHelper.show(activity))
        val dialog = ShadowDialog.getLatestDialog()
        // The close button is not clickable until the fade-in has run, so it is checked before the
        // looper is idled.
        assertFalse("closable only after the fade-in", dialog.findViewById<View>(R.id.ivClose).isClickable)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun page(dialog: Dialog, index: Int): View {
        val pager = dialog.findViewById<ViewPager>(R.id.viewPager)
        return (pager.adapter as CardPagerAdapter).findHolder(index)!!.itemView
    }

    @Test
    fun builtInCardShowsOpensItsLinkAndClosesAfterTheDelay() {
        NativeAdCardHelper.initConfig(builtIn)
        val before = MobclickAgent.getEvents().size
        val shownAt = SystemClock.uptimeMillis()
        val dialog = showCard()
        // the close button fades in after closeStartDelay (3 s): the looper ran the fade to its end
        assertTrue(SystemClock.uptimeMillis() - shownAt >= 3000)
        val close = dialog.findViewById<View>(R.id.ivClose)
        assertTrue(close.isClickable)
        assertEquals("More wonderful", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        // One ad repeated loopCount 1 time gives a single page.
        assertEquals(1, dialog.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        val card = page(dialog, 0)
        assertEquals("SudokuOur", card.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Play Now", card.findViewById<TextView>(R.id.tvGo).text.toString())

        card.findViewById<View>(R.id.tvGo).performClick()
        // The button opens the ad's link as an ACTION_VIEW intent.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.forum.sudoku", intent.dataString)

        // the show and the click are recorded for Umeng; Firebase is absent from this build
        val events = MobclickAgent.getEvents().drop(before).filter { it.id == "NativeAdCard" }
        assertEquals(listOf("show:true", "click"), events.map { it.values["base"] })
        assertFalse(NativeAdCardDialog.hasFirebase)

        close.performClick()
        // Once the fade has finished, clicking close dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cardsAreOrderedByWeightRepeatedAndPaged() {
        NativeAdCardHelper.initConfig("""{"isOpen":true,"loopCount":2,"button":{"en":"Go"},"adList":[${ad("a.light", 1)},${ad("b.heavy", 5)}]}""")
        // only the first valid config counts
        NativeAdCardHelper.initConfig(builtIn)
        val dialog = showCard()
        val pager = dialog.findViewById<ViewPager>(R.id.viewPager)
        // Two ads shown loopCount 2 times give 4 pages. Page 1 holds the lighter ad and page 2 the
        // heavier one.
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 1
        // Moving to page 1 and idling lets the adapter create that page's holder before findHolder
        // is called.
        shadowOf(Looper.getMainLooper()).idle()
        val second = page(dialog, 1)
        assertEquals("a.light", second.findViewById<TextView>(R.id.tvTitle).text.toString())
        // no link: the store page of the package
        second.findViewById<View>(R.id.tvGo).performClick()
        assertEquals("market://details?id=a.light", shadowOf(activity.application).nextStartedActivity.dataString)
        assertEquals("b.heavy", page(dialog, 2).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun noCardWhenClosedOrEmpty() {
        // An open config with an empty list offers no ad, and a closed config offers none even
        // with an ad. show returns false in that case.
        NativeAdCardHelper.initConfig("""{"isOpen":true,"adList":[]}""")
        assertFalse(NativeAdCardHelper.hasAd(activity))
        NativeAdCardHelper.initConfig("""{"isOpen":false,"adList":[${ad("a", 1)}]}""")
        assertFalse(NativeAdCardHelper.hasAd(activity))
        assertFalse(NativeAdCardHelper.show(activity))
    }

    @Test
    fun aCtrlWithDefaultBoundsLimitsNoVersion() {
        // A ConfigInfo with one default ad and a Ctrl left at its defaults still passes canShow.
        val info = ConfigInfo().apply { isOpen = true; addAdInfo(AdInfo()); ctrl = Ctrl() }
        assertTrue(info.canShow(activity))
    }

    @Test
    fun aReusedPageGetsAPlayerOfItsOwn() {
        val adapter = CardPagerAdapter(ConfigInfo().apply { addAdInfo(AdInfo().apply { pkg = "a" }) })
        val container = FrameLayout(activity)
        // Builds page 0 directly in a bare container, without a ViewPager.
        val page = adapter.instantiateItem(container, 0) as CardPagerAdapter.Holder
        val first = page.mediaPlayer
        // taken down (as destroyItem does), the page hands its player to the teardown thread at
        // once, so the reuse (as createHolder does) makes a new one that the thread leaves alone
        page.onDestroy()
        assertNull(page.mediaPlayer)
        // init(0) on the same holder stands for reuse, and it must create a fresh player.
        page.init(0)
        // the first player's teardown thread has ended
        Thread.sleep(500)
        val player = page.mediaPlayer
        assertNotNull(player)
        assertNotSame(first, player)
        // The new player is a different object and has not been released to END.
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }
}
