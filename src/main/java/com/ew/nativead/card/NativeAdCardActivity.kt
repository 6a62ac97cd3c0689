/*
 * Shows a full-screen pager of promotional ad cards built from a JSON online parameter, and opens
 * each card's store link when it is clicked. The companion object keeps state for the whole
 * process: the parsed config, the show count, the time of the last show and whether each analytics
 * SDK is present. show runs hasAd, which parses the config lazily, then canShow's offset, cooldown
 * and cap checks before it starts the activity and records the show. Inside the activity, page
 * selection starts the selected card's video and pauses its neighbours, and the close button only
 * works once its fade-in ends.
 */
package com.ew.nativead.card

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ew.nativead.card.adapter.CardPagerAdapter
import com.ew.nativead.card.info.ConfigInfo
import com.ew.nativead.card.utils.FirebaseHandler
import com.ew.nativead.card.utils.UMengHandler
import com.ew.sdk.SDKAgent
import com.google.gson.Gson
import kotlin.math.abs

class NativeAdCardActivity : AppCompatActivity() {

    companion object {

        const val TAG = "NativeAdCardLog"
        const val EVENT_ID = "NativeAdCard"
        const val PARAMETER_KEY = "nativeAdCard"

        /**
         * One shared instance: initConfig copies fields into it instead of replacing it, so the
         * adapter built from this reference sees the parsed data.
         */
        private val configInfo = ConfigInfo()
        /**
         * Set only after a non-empty ad list parses, so until then every initConfig call tries
         * again.
         */
        private var isConfigSuccess = false
        private var isOpenLogcat = true
        /**
         * Zero means nothing has been shown yet, so canShow skips the cooldown test.
         */
        private var lastShowTime = 0L
        private var showNum = 0

        /**
         * Probed once, when the companion is first used, by loading the SDK class reflectively.
         */
        private var hasUmeng = checkUmengSDK()
        private var hasFirebase = checkFirebaseSDK()

        private fun checkUmengSDK(): Boolean {
            return containsClass("com.umeng.analytics.MobclickAgent")
        }

        private fun checkFirebaseSDK(): Boolean {
            return containsClass("com.google.firebase.analytics.FirebaseAnalytics")
        }

        /**
         * Returns false only when the class is not found on the classpath.
         */
        private fun containsClass(className: String): Boolean {
            try {
                Class.forName(className)
                return true
            } catch (e: ClassNotFoundException) {
            }
            return false
        }

        @JvmStatic
        fun initConfig() {
            // Once a parse succeeds, later calls return at once, so the ad list is built only once
            // per process.
            if (isConfigSuccess) {
                return
            }
            val config = SDKAgent.getOnlineParam(PARAMETER_KEY)
            // A missing or empty parameter leaves the config unset, and hasAd then reports false.
            if (config.isNullOrEmpty()) {
                return
            }
            try {
                val newInfo = Gson().fromJson(config, ConfigInfo::class.java)
                if (newInfo != null) {
                    val adList = newInfo.adList
                    if (adList != null && adList.isNotEmpty()) {
                        // Sorts heaviest first, so weights 1, 5, 3 become 5, 3, 1.
                        if (adList.size > 1) {
                            adList.sortByDescending {
                                it.weight
                            }
                        }
                        // Copies settings only when the list is non-empty, so a config with no ads
                        // never changes the live settings.
                        configInfo.apply {
                            isOpen = newInfo.isOpen
                            ctrl = newInfo.ctrl
                            title = newInfo.title
                            button = newInfo.button
                            loopCount = newInfo.loopCount
                            offset = newInfo.offset
                            cdTime = newInfo.cdTime
                            maxShow = newInfo.maxShow
                            closeStartDelay = newInfo.closeStartDelay
                        }
                        // The ad list is repeated loopCount times
                        for (i in 0 until configInfo.loopCount) {
                            adList.forEach {
                                configInfo.addAdInfo(it)
                            }
                        }
                        isConfigSuccess = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun canShow(position: Int): Boolean {
            // Blocks when position is below offset, when the last show is within cdTime seconds,
            // or when maxShow is reached. For example, with cdTime 30 and a show 20 s ago, 20000
            // <= 30000 blocks it; the test uses <=, so exactly 30000 ms still blocks.
            val check = position < configInfo.offset || (lastShowTime != 0L && (System.currentTimeMillis() - lastShowTime) <= configInfo.cdTime * 1000)
                    || showNum >= configInfo.maxShow
            if (check) {
                log("[canShow]:false")
            }
            return !check
        }

        // With a tag, every key is also reported with the tag appended
        private fun utilEvent(eventMap: Map<String, String>, tag: String?): Map<String, String> {
            if (tag.isNullOrEmpty()) {
                return eventMap
            }
            val map = LinkedHashMap<String, String>()
            for (key in eventMap.keys) {
                val value = eventMap[key] ?: continue
                map["${key}_$tag"] = value
                map[key] = value
            }
            return map
        }

        @JvmStatic
        internal fun log(msg: String) {
            if (isOpenLogcat) {
                Log.i(TAG, msg)
            }
        }

        @JvmStatic
        internal fun hasAd(context: Context): Boolean {
            initConfig()
            if (isConfigSuccess) {
                val hasAd = configInfo.canShow(context)
                if (!hasAd) {
                    log("[hasAd]:true,check:$hasAd")
                }
                return hasAd
            }
            log("[hasAd]:false")
            return false
        }

        @JvmStatic
        internal fun show(
            context: Context,
            forceShow: Boolean,
            position: Int,
            tag: String? = null
        ): Boolean {
            // hasAd runs first so the config exists before canShow reads it. forceShow skips the
            // offset, cooldown and cap checks, but not hasAd.
            if (hasAd(context) && (forceShow || canShow(position))) {
                val intent = Intent(context, NativeAdCardActivity::class.java)
                // onCreate reads this tag back, and it is added to every event key sent from the
                // activity.
                intent.putExtra("tag", tag)
                context.startActivity(intent)
                // Recorded after the launch, so the next canShow counts this show.
                lastShowTime = System.currentTimeMillis()
                showNum++
                event(context, "base", "show:${forceShow}", tag)
                return true
            }
            return false
        }

        private fun event(context: Context, eventId: String, value: String, tag: String?) {
            event(context, mapOf(eventId to value), tag)
        }

        @JvmStatic
        fun setLogcat(value: Boolean) {
            isOpenLogcat = value
        }

        private fun event(context: Context, eventMap: Map<String, String>, tag: String?) {
            val map = utilEvent(eventMap, tag)
            if (hasUmeng) {
                UMengHandler.event(context, EVENT_ID, map)
            }
            if (hasFirebase) {
                FirebaseHandler.event(context, EVENT_ID, map)
            }
            // Logs the map before tag expansion, not the map that was sent.
            log("[event]:${Gson().toJson(eventMap)}")
        }
    }

    /**
     * Uses the shared companion config, so initConfig must have filled it before the activity
     * opens.
     */
    private val adapter = CardPagerAdapter(configInfo)
    /**
     * The first window focus sets up the page margin and transformer; later focus gains resume the
     * current page through selectedPage.
     */
    private var isFirstStart = true
    /**
     * Counts clicks in this activity instance and is reset in onCreate; the count before each
     * click goes into the clickNum event value.
     */
    private var clickNum = 0

    private var tag: String? = null

    /**
     * Returns null when the adapter has no holder for the position.
     */
    private fun getChildAt(
        position: Int
    ): CardPagerAdapter.Holder? {
        val holder = adapter.findHolder(position)
        return holder?.init(position)
    }

    /**
     * Plays the selected card's video and hides its cover image. It also pauses a playing video on
     * the page just before or after and shows its cover instead; pages further away are not
     * touched.
     */
    private fun selectedPage(position: Int) {
        val holder = getChildAt(position)
        val currentHolder = holder?.init(position)
        // Positions come from the pager over this same list, so the index stays in range.
        val ad = configInfo.allAd()[position]
        if (currentHolder != null && ad.getType(this) == ConfigInfo.TYPE_VIDEO) {
            val mediaPlayer = currentHolder.mediaPlayer
            currentHolder.ivImage.visibility = View.GONE
            mediaPlayer?.start()
        }
        if (position > 0) {
            val prev = configInfo.allAd()[position - 1]
            if (prev.getType(this) == ConfigInfo.TYPE_VIDEO) {
                val prevHolder = getChildAt(position - 1)
                val mediaPlayer = prevHolder?.mediaPlayer
                if (prevHolder != null && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        prevHolder.ivImage.visibility = View.VISIBLE
                        prevHolder.ivImage.apply {
                            if (prev.getType(this@NativeAdCardActivity) == ConfigInfo.TYPE_IMAGE) {
                                Glide.with(this@NativeAdCardActivity).load(prev.img).into(this)
                            } else {
                                Glide.with(this@NativeAdCardActivity).load(prev.getVideoUri(this@NativeAdCardActivity)).into(this)
                            }
                        }
                    }
                }
            }
        }
        if (position < configInfo.allAd().size - 1) {
            val next = configInfo.allAd()[position + 1]
            if (next.getType(this) == ConfigInfo.TYPE_VIDEO) {
                val nextHolder = getChildAt(position + 1)
                val mediaPlayer = nextHolder?.mediaPlayer
                if (nextHolder != null && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        nextHolder.ivImage.apply {
                            if (next.getType(this@NativeAdCardActivity) == ConfigInfo.TYPE_IMAGE) {
                                Glide.with(this@NativeAdCardActivity).load(next.img).into(this)
                            } else {
                                Glide.with(this@NativeAdCardActivity).load(next.getVideoUri(this@NativeAdCardActivity)).into(this)
                            }
                        }
                        nextHolder.ivImage.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nac_activity_layout)
        tag = intent.getStringExtra("tag")
        clickNum = 0
        findViewById<TextView>(R.id.tvTitle).text = configInfo.translatedTitle
        findViewById<AppCompatImageView>(R.id.ivClose).apply {
            alpha = 0f
        }
        // The button fades from transparent to opaque after closeStartDelay ms and becomes
        // clickable only when the fade ends.
        findViewById<AppCompatImageView>(R.id.ivClose).animate()
            .alpha(1f)
            .setStartDelay(configInfo.closeStartDelay)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<AppCompatImageView>(R.id.ivClose).isClickable = true
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<AppCompatImageView>(R.id.ivClose).isClickable = false
        adapter.listener = object : CardPagerAdapter.AdapterListener {
            override fun onGetCurrentItem(): Int {
                // Lets the adapter ask which page is showing.
                return findViewById<ViewPager>(R.id.viewPager).currentItem
            }

            override fun onClick(info: ConfigInfo.AdInfo) {
                log("[onClick]:${info.pkg},$clickNum")
                try {
                    // When a card has no link, it falls back to the Play Store details page for
                    // the card's package.
                    val link = if (info.link.isNullOrEmpty()) {
                        "https://play.google.com/store/apps/details?id=${info.pkg}"
                    } else {
                        info.link
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Uses clickNum before it is incremented, so the first click reports "0_" plus the
                // package.
                event(
                    this@NativeAdCardActivity,
                    mapOf(
                        "base" to "click",
                        "clickAll" to info.pkg,
                        "clickNum" to "${clickNum}_${info.pkg}"
                    ),
                    tag
                )
                clickNum++
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(OnPageChangeListener())
        // Keeps up to four pages on each side alive, so getChildAt can find holders for
        // neighbouring pages.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus coming back, for example after returning from the store, restarts the current
        // card's video.
        if (hasFocus && !isFirstStart) {
            selectedPage(findViewById<ViewPager>(R.id.viewPager).currentItem)
        }
        if (hasFocus && isFirstStart) {
            isFirstStart = false
            // With an item width of 300 px, width is 60, and a 16 px margin gives 16 - 48 = -32, a
            // negative margin that lets neighbouring cards overlap the centre.
            val width = resources.getDimension(R.dimen.nac_native_item_width) * 0.2f
            findViewById<ViewPager>(R.id.viewPager).apply {
                pageMargin = resources.getDimension(R.dimen.nac_margin_m).toInt() - (width * 0.8).toInt()
            }
            // Set on first focus together with the margin, so the scaling uses the final layout.
            findViewById<ViewPager>(R.id.viewPager).setPageTransformer(false, ZoomFadeTransformer(0.6f), View.LAYER_TYPE_NONE)
        }
    }

    inner class ZoomFadeTransformer(private val minScale: Float) : ViewPager.PageTransformer {

        override fun transformPage(page: View, position: Float) {
            // The centred page is left unchanged.
            if (position == 0f) {
                return
            }
            // Pages more than one page width away stay at the smallest scale.
            if (position < -1 || position > 1) {
                page.scaleX = minScale
                page.scaleY = minScale
            } else {
                // With minScale 0.6 at position 0.5, the scale is 1 - 0.4 * 0.5 = 0.8. At ±1 it
                // reaches 0.6, matching the off-screen value.
                val scaleFactor: Float = 1 - abs((1 - minScale) * position)
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
            }
        }
    }

    inner class OnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * Each settled page change runs the same video start and pause logic used on focus.
         */
        override fun onPageSelected(position: Int) {
            selectedPage(position)
        }
    }
}
