/*
 * Shows a full-screen dialog of ad cards in a swipeable pager, driven by a JSON config that is
 * parsed once into a shared ConfigInfo held in the companion. initConfig must succeed before
 * anything shows. show then checks hasAd and, unless limits are ignored, the offset, cooldown and
 * lifetime cap. After that it builds the dialog, records time and counts, persists the lifetime
 * count in shared preferences and sends an analytics event. Inside the dialog, the adapter reports
 * card clicks, which open the ad's link or store page and log a click event. Page selection starts
 * video on the current card and pauses its neighbours, showing an image on them instead.
 */
package com.ew.nativead.card

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ew.nativead.card.adapter.CardPagerAdapter
import com.ew.nativead.card.info.ConfigInfo
import com.ew.nativead.card.utils.FirebaseHandler
import com.ew.nativead.card.utils.UMengHandler
import com.google.gson.Gson

class NativeAdCardDialog(context: Context) : Dialog(context, R.style.nacDialog) {

    companion object {
        /**
         * Wall-clock time of the last show; 0 means no show yet in this process, which lets
         * canShow skip the cooldown.
         */
        var lastShowTime: Long = 0L
        /**
         * Counts shows in this process only; it is not persisted and canShow does not read it.
         */
        var showNum = 0 //单次显示计数
        /**
         * The one config instance filled by initConfig; every dialog's adapter and selectedPage
         * read it.
         */
        val configInfo = ConfigInfo()
        /**
         * Set only after a non-empty ad list parses; from then on initConfig ignores further
         * calls.
         */
        var isConfigSuccess = false
        var isOpenLogcat = true
        const val TAG = "NativeAdCardLog"

        const val PARAMETER_KEY = "nativeAdCard"
        const val EVENT_ID = "NativeAdCard"

        // event handler
        var hasUmeng = checkUmengSDK()
        /**
         * Both flags are decided once, when the companion loads, by probing the classpath for the
         * analytics classes; events go only to the SDKs found.
         */
        var hasFirebase = checkFirebaseSDK()

        /**
         * Lifetime show count stored under "allShowNum"; -1 means not loaded yet, so show reads it
         * lazily on its first call.
         */
        private var allShowNum: Int = -1
        private fun getShareInt(context: Context, key: String, defaultValue: Int): Int {
            return context.getSharedPreferences(EVENT_ID, Context.MODE_PRIVATE)
                .getInt(key, defaultValue)
        }

        /**
         * commit writes synchronously, so the new count is on disk before show returns.
         */
        private fun setShareInt(context: Context, key: String, value: Int) {
            context.getSharedPreferences(EVENT_ID, Context.MODE_PRIVATE)
                .edit().apply {
                    putInt(key, value)
                }.commit()
        }

        @JvmStatic
        fun setLogcat(isOpen: Boolean) {
            isOpenLogcat = isOpen
        }

        @JvmStatic
        internal fun hasAd(context: Context): Boolean {
            // Before a successful initConfig there is nothing to show.
            if (!isConfigSuccess) {
                log("[hasAd]:false")
                return false
            }
            val check = configInfo.canShow(context)
            if (!check) {
                log("[hasAd]:true,check:$check")
            }
            return check
        }

        @JvmStatic
        internal fun show(
            context: Context,
            ignoreLimit: Boolean,
            offset: Int,
            tag: String? = null
        ): Boolean {
            // Loaded before the gate so that canShow compares against the persisted total.
            if (allShowNum == -1) {
                allShowNum = getShareInt(context, "allShowNum", 0)
            }

            if (!hasAd(context)) {
                return false
            }

            // ignoreLimit bypasses only canShow; hasAd still has to pass.
            if (ignoreLimit || canShow(offset)) {
                NativeAdCardDialog(context).show(tag = tag)
                lastShowTime = System.currentTimeMillis()
                showNum++
                allShowNum++
                setShareInt(context, "allShowNum", allShowNum)
                // For example, a forced show that brings the lifetime total to 3 sends
                // base=show:true and number=show:3.
                event(
                    context,
                    mapOf(
                        "base" to "show:$ignoreLimit",
                        "number" to "show:${allShowNum}"
                    ),
                    tag
                )
                return true
            }
            return false
        }

        private fun canShow(offset: Int): Boolean {
            // All three must hold: offset at least the configured offset, more than cdTime seconds
            // since the last show (cdTime 30 means over 30000 ms), and fewer lifetime shows than
            // maxShow (maxShow 5 with allShowNum 5 blocks).
            val check = offset >= configInfo.offset
                    &&
                    (lastShowTime == 0L || (System.currentTimeMillis() - lastShowTime) > configInfo.cdTime * 1000)
                    &&
                    allShowNum < configInfo.maxShow
            if (!check) {
                log("[canShow]:false")
            }
            return check
        }

        private fun checkFirebaseSDK(): Boolean {
            return containsClass("com.google.firebase.analytics.FirebaseAnalytics")
        }

        private fun checkUmengSDK(): Boolean {
            return containsClass("com.umeng.analytics.MobclickAgent")
        }

        /**
         * Only ClassNotFoundException is caught, so other loading errors propagate.
         */
        private fun containsClass(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        @JvmStatic
        internal fun log(msg: String) {
            if (isOpenLogcat) {
                Log.i(TAG, msg)
            }
        }

        @JvmStatic
        fun initConfig(config: String?) {
            // Once a config has succeeded, later configs are ignored for the life of the process.
            if (isConfigSuccess) {
                return
            }
            if (config.isNullOrEmpty()) {
                return
            }
            try {
                val info = Gson().fromJson(config, ConfigInfo::class.java)
                if (info != null) {
                    val adList = info.adList
                    // An empty or missing ad list leaves the shared config and isConfigSuccess
                    // untouched.
                    if (adList.isNullOrEmpty()) {
                        return
                    }
                    if (adList.size > 1) {
                        // Highest weight first, so cards are added in weight order.
                        adList.sortByDescending { it.weight }
                    }

                    configInfo.isOpen = info.isOpen
                    configInfo.ctrl = info.ctrl
                    configInfo.title = info.title
                    configInfo.button = info.button
                    configInfo.loopCount = info.loopCount
                    configInfo.offset = info.offset
                    configInfo.cdTime = info.cdTime
                    configInfo.maxShow = info.maxShow
                    configInfo.closeStartDelay = info.closeStartDelay
                    // addAdInfo is called for every ad, loopCount times over; 3 ads with loopCount
                    // 2 means 6 calls. With loopCount 0 there are no calls, yet isConfigSuccess is
                    // still set.
                    for (i in 0 until configInfo.loopCount) {
                        adList.forEach {
                            configInfo.addAdInfo(it)
                        }
                    }

                    isConfigSuccess = true
                }
            } catch (e: Exception) {
                // Parse failures are only printed; isConfigSuccess stays false, so a later call
                // can try again.
                e.printStackTrace()
            }
        }

        /**
         * With a tag, each key is written twice, once suffixed and once plain: {"base":"click"}
         * with tag "auto" gives base_auto and base. Without a tag the map passes through
         * unchanged.
         */
        private fun utilEvent(map: Map<String, String>, tag: String?): Map<String, String> {
            if (tag.isNullOrEmpty()) {
                return map
            }
            val data = LinkedHashMap<String, String>()
            map.keys.forEach {
                val value = map[it]
                if (value != null) {
                    data["${it}_${tag}"] = value
                    data[it] = value
                }
            }
            return data
        }

        private fun event(context: Context, map: Map<String, String>, tag: String?) {
            val newMap = utilEvent(map, tag)
            if (hasUmeng) {
                UMengHandler.event(context, EVENT_ID, newMap)
            }
            if (hasFirebase) {
                FirebaseHandler.event(context, EVENT_ID, newMap)
            }
            // The log prints the map before tag expansion.
            log("[event]:${Gson().toJson(map)}")
        }

        private fun event(context: Context, key: String, value: String, tag: String?) {
            event(context, mapOf(key to value), tag)
        }
    }

    val adapter = CardPagerAdapter(configInfo)
    /**
     * Per-dialog click counter; it is sent with the click event and then incremented, so the first
     * click reports 0.
     */
    private var clickNum = 0
    private var tag: String? = null
    /**
     * Marks that page margin and transformer still need setting at the first window focus.
     */
    private var isFirstStart = false

    init {
        setContentView(R.layout.nac_activity_layout)
        clickNum = 0

        findViewById<TextView>(R.id.tvTitle).text = configInfo.translatedTitle
        // The close button starts invisible and unclickable; it fades in after closeStartDelay ms
        // and becomes clickable only when the fade ends.
        findViewById<AppCompatImageView>(R.id.ivClose).alpha = 0F
        findViewById<AppCompatImageView>(R.id.ivClose).animate()
            .alpha(1F)
            .setStartDelay(configInfo.closeStartDelay)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<AppCompatImageView>(R.id.ivClose).isClickable = true
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // This has to come after setOnClickListener, which makes the view clickable again.
        findViewById<AppCompatImageView>(R.id.ivClose).isClickable = false
        adapter.listener = object :
            CardPagerAdapter.AdapterListener {
            override fun onClick(adInfo: ConfigInfo.AdInfo) {
                NativeAdCardActivity.log("[onClick]:${adInfo.pkg},${clickNum}")
                try {
                    val link = adInfo.link
                    // An empty link falls back to the store page for the ad's package.
                    val value = if (link.isNullOrEmpty())
                        "market://details?id=${adInfo.pkg}"
                    else
                        adInfo.link
                    val viewIntent =
                        Intent("android.intent.action.VIEW",
                            Uri.parse(value))
                    // NEW_TASK lets the intent start from a context that may not be an activity.
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(viewIntent)
                } catch (anfe: Exception) {
                    // If the link cannot be opened, the store page is tried instead; a failure
                    // there is ignored and the click is still logged.
                    try {
                        val viewIntent =
                            Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=${adInfo.pkg}"))
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(viewIntent)
                    } catch (anfe: Exception) {
                    }
                }
                event(
                    context, mapOf(
                        "base" to "click",
                        "clickAll" to adInfo.pkg,
                        "clickNum" to "${clickNum}_${adInfo.pkg}"
                    ), tag
                )
                clickNum++
            }

            // Lets the adapter ask the dialog which page is visible.
            override fun onGetCurrentItem(): Int {
                return findViewById<ViewPager>(R.id.viewPager).currentItem
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(OnPageChangeListener())
        // Keeps up to 4 pages on each side alive, so neighbour holders exist when selectedPage
        // looks them up.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        adapter.notifyDataSetChanged()
        isFirstStart = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)


        // Runs once, at the first focus, when the dimensions can be applied.
        if (hasFocus && isFirstStart) {
            isFirstStart = false

            // Example: with a 200px item width and a 16px margin, reduceMargin is 40, 40 × 0.8 =
            // 32, and pageMargin becomes -16, so neighbouring cards overlap.
            val reduceMargin = (context.resources.getDimension(R.dimen.nac_native_item_width) * 0.2F).toDouble()
            val widthScale = 0.8

            findViewById<ViewPager>(R.id.viewPager).pageMargin =
                context.resources.getDimension(R.dimen.nac_margin_m).toInt() - (reduceMargin * widthScale).toInt()
            findViewById<ViewPager>(R.id.viewPager).setPageTransformer(
                false, ZoomFadeTransformer(0.6f), View.LAYER_TYPE_NONE
            )
        }

        // Each time focus returns, the current page is selected again so its video restarts.
        if (hasFocus) {
            selectedPage(findViewById<ViewPager>(R.id.viewPager).currentItem)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Lets the adapter release its resources once the window is gone.
        adapter.onDestroy()
    }

    fun show(tag: String? = null) {
        super.show()
        // Stored for click events; the show event has already received the tag from the companion.
        this.tag = tag
        try {
            window?.apply {
                attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                // Reassigning attributes makes the window apply the full-screen size.
                attributes = attributes
            }
        } catch (e: Exception) {
        }
    }

    inner class ZoomFadeTransformer(private val minScale: Float) :
        ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // A page that is exactly centred is left with the scale it already has.
            if (position == 0F) {
                return
            }
            if (position < -1 || position > 1) {
                view.scaleX = minScale
                view.scaleY = minScale
            } else {
                // Scale shrinks linearly with distance from centre: with minScale 0.6, position
                // ±0.5 gives 0.8 and ±1 gives 0.6.
                val scaleFactor = 1 - kotlin.math.abs(position * (1 - minScale))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
        }
    }

    inner class OnPageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            selectedPage(position)
        }
    }

    private fun getChildAt(position: Int): CardPagerAdapter.Holder? {
        return adapter.findHolder(position)?.init(position)
    }

    private fun selectedPage(position: Int) {
        val holder = getChildAt(position)?.init(position)
        // Indexes allAd by pager position, so pages must follow allAd order.
        val adInfo = configInfo.allAd()[position]
        // On a video card the cover image is hidden and playback starts.
        if (holder != null && adInfo.getType(context) == ConfigInfo.TYPE_VIDEO) {
            val mediaPlayer = holder.mediaPlayer
            holder.ivImage.visibility = View.GONE
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The previous card, if it is video, is paused and its image is shown again, loaded
        // through Glide.
        if (position > 0 && configInfo.allAd()[position - 1].getType(context) == ConfigInfo.TYPE_VIDEO) {
            getChildAt(position - 1)?.let {
                it.mediaPlayer?.let { mediaPlayer ->
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                    }
                }
                it.ivImage.visibility = View.VISIBLE
                if (configInfo.allAd()[position - 1].getType(context) == ConfigInfo.TYPE_IMAGE) {
                    Glide.with(context)
                        .load(configInfo.allAd()[position - 1].img)
                        .into(it.ivImage)
                } else {
                    Glide.with(context)
                        .load(configInfo.allAd()[position - 1].getVideoUri(context))
                        .into(it.ivImage)
                }
            }
        }

        // The next card gets the same treatment, so only the selected card plays.
        if (position < configInfo.allAd().size - 1 && configInfo.allAd()[position + 1].getType(
                context
            ) == ConfigInfo.TYPE_VIDEO
        ) {
            getChildAt(position + 1)?.let { holderNext ->
                holderNext.mediaPlayer?.let { mediaPlayer ->
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                    }
                }
                if (configInfo.allAd()[position + 1].getType(context) == ConfigInfo.TYPE_IMAGE) {
                    Glide.with(context)
                        .load(configInfo.allAd()[position + 1].img)
                        .into(holderNext.ivImage)
                } else {
                    Glide.with(context)
                        .load(configInfo.allAd()[position + 1].getVideoUri(context))
                        .into(holderNext.ivImage)
                }
                holderNext.ivImage.visibility = View.VISIBLE
            }
        }
    }
}
