package com.selvinor.adeasy.manager

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.imp.ADEasyActivityImp
import com.selvinor.adeasy.listener.ADEasyAdCloseListener
import com.selvinor.adeasy.listener.ADEasySplashListener
import java.util.Random

/**
 * The ads of one activity: one handler per registered platform, created at init. Each show picks
 * a ready slot (handler and AdParameter) by platform weight times slot weight, and follows it
 * through an ADEasyAdCloseListener registered with the instance to run the caller's callback.
 */
class AdManager(private val activity: Activity, private val handlerListener: ADHandlerListener,
                private val activityImp: ADEasyActivityImp, private val adListener: AdListener) {

    interface AdListener {
        fun addAdListener(listener: ADEasyAdCloseListener)

        fun removeAdListener(listener: ADEasyAdCloseListener)
    }

    private class Slot(val handler: BaseAdHandler, val parameter: AdParameter)

    private val adConfig = AdConfig.adConfig
    private val handlers = mutableListOf<BaseAdHandler>()
    private val random = Random()
    private var initialized = false
    private var autoLoad = true
    private var pendingSplash: Pair<ViewGroup, ADEasySplashListener>? = null
    private var bannerSlot: Slot? = null
    private var bannerWanted = false
    private var bannerShown = false

    /** A banner asked for before it was loaded is shown once it loads. */
    private val managerListener = object : ADHandlerListener by handlerListener {
        override fun onAdLoad(isSuccess: Boolean, adInfo: ADInfo) {
            handlerListener.onAdLoad(isSuccess, adInfo)
            if (isSuccess && adInfo.type == "banner" && bannerWanted && !bannerShown) {
                showBanner()
            }
        }
    }

    fun setAutoLoad(autoLoad: Boolean) {
        this.autoLoad = autoLoad
    }

    fun init(activity: Activity) {
        adConfig.appConfigs.values.forEach { config ->
            try {
                val handler = Class.forName(config.className).getDeclaredConstructor().newInstance() as BaseAdHandler
                handler.onCreate(activity, managerListener)
                handler.onInitActivity(activity)
                handlers.add(handler)
            } catch (e: Exception) {
                ADEasyLogUtil.exception(e)
            }
        }
        initialized = true
        pendingSplash?.let {
            pendingSplash = null
            showSplash(it.first, it.second)
        }
    }

    fun onAdInit() {
        // The handlers exist since init; the activity's loads start in onCreate.
    }

    private fun slots(type: String): List<Slot> {
        return handlers.flatMap { handler -> handler.getConfig().parameterValues(type).map { Slot(handler, it) } }
    }

    private fun choose(list: List<Slot>): Slot? {
        if (list.size <= 1) {
            return list.firstOrNull()
        }
        val weights = list.map { it.handler.getConfig().weight * it.parameter.weight }
        val total = weights.sum()
        if (total <= 0) {
            return list[0]
        }
        var r = random.nextInt(total)
        list.forEachIndexed { i, slot ->
            r -= weights[i]
            if (r < 0) return slot
        }
        return list.last()
    }

    private fun readySlot(type: String): Slot? {
        return choose(slots(type).filter { it.handler.onHasAd(it.parameter) })
    }

    private fun show(type: String, onFail: ((ADInfo) -> Unit)?, onClose: (ADInfo, Boolean) -> Unit): Boolean {
        val slot = readySlot(type) ?: return false
        adListener.addAdListener(ShowListener(slot.parameter, onFail, onClose))
        slot.handler.onShowAd(activity, slot.parameter)
        return true
    }

    fun hasVideo(): Boolean = readySlot("video") != null

    fun hasInterstitialVideo(): Boolean = readySlot("ins_video") != null

    fun hasInterstitial(): Boolean = readySlot("ins") != null

    fun hasBanner(): Boolean = readySlot("banner") != null

    fun showVideo(onClose: (ADInfo, Boolean) -> Unit): Boolean {
        return show("video", null, onClose)
    }

    /** An interstitial that fails once shown still ends in onClose, so the caller goes on. */
    fun showInterstitialVideo(onClose: (ADInfo) -> Unit): Boolean {
        return show("ins_video", onClose) { adInfo, _ -> onClose(adInfo) }
    }

    fun showInterstitial(onClose: (ADInfo) -> Unit): Boolean {
        return show("ins", onClose) { adInfo, _ -> onClose(adInfo) }
    }

    private fun createBanner(): Slot? {
        bannerSlot?.let { return it }
        val container = activityImp.onCreateBanner() ?: return null
        val slot = choose(slots("banner")) ?: return null
        slot.handler.onCreateBanner(activity, container, slot.parameter)
        bannerSlot = slot
        return slot
    }

    fun showBanner(): Boolean {
        bannerWanted = true
        if (bannerShown) {
            return true
        }
        val container = activityImp.onCreateBanner() ?: return false
        val slot = createBanner() ?: return false
        if (!slot.handler.onHasAd(slot.parameter)) {
            return false
        }
        slot.handler.onShowBanner(activity, container, slot.parameter)
        bannerShown = true
        return true
    }

    fun hideBanner() {
        bannerWanted = false
        if (bannerShown) {
            bannerShown = false
            bannerSlot?.handler?.onHideBanner()
        }
    }

    /** Loads the slots of these types; banners are created once and splashes load when shown. */
    fun loadAd(types: List<String>) {
        types.filter { it != "banner" && it != "splash" }
                .flatMap { slots(it) }
                .distinctBy { it.parameter }
                .forEach { it.handler.onLoadAd(activity, it.parameter) }
    }

    /** No native handler exists among the platforms. */
    fun showNative(viewGroup: ViewGroup, tag: String, showType: Int): Boolean {
        return false
    }

    fun destroyNative(tag: String, showType: Int) {
    }

    /**
     * Always ends in listener.onFinish: true once a shown splash closes, false when no platform
     * has a splash or it fails. Asked before init, it waits for init.
     */
    fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener) {
        if (!initialized) {
            pendingSplash = Pair(viewGroup, listener)
            return
        }
        val slot = choose(slots("splash"))
        if (slot == null) {
            listener.onFinish(false)
            return
        }
        adListener.addAdListener(ShowListener(slot.parameter, { listener.onFinish(false) }) { _, _ -> listener.onFinish(true) })
        slot.handler.onShowSplash(activity, viewGroup, slot.parameter)
    }

    fun onCreate() {
        if (autoLoad) {
            loadAd(listOf("video", "ins", "ins_video"))
            createBanner()
        }
    }

    fun onResume() {
        // The handlers have no resume step.
    }

    fun onPause() {
        // The handlers have no pause step.
    }

    fun onDestroy() {
        handlers.forEach { it.onDestroy(activity) }
        handlers.clear()
        bannerSlot = null
        bannerShown = false
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // No platform here needs activity results.
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // No platform here asks for permissions.
    }

    /** Follows one shown slot until it closes or fails, then removes itself. */
    private inner class ShowListener(private val parameter: AdParameter, private val onFail: ((ADInfo) -> Unit)?,
                                     private val onClose: (ADInfo, Boolean) -> Unit) : ADEasyAdCloseListener {

        private fun isMine(adInfo: ADInfo): Boolean {
            return adInfo.group == parameter.group && adInfo.code == parameter.code
        }

        override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
            if (isMine(adInfo)) {
                adListener.removeAdListener(this)
                onClose(adInfo, isReward)
            }
        }

        override fun onAdFail(adInfo: ADInfo) {
            if (isMine(adInfo)) {
                adListener.removeAdListener(this)
                onFail?.invoke(adInfo)
            }
        }

        override fun onAdShow(adInfo: ADInfo) {
        }
    }
}
