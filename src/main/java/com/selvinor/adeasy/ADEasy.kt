/*
 * Runs the ad setup for an Android app and wraps each Activity in an ADEasyInstance that forwards
 * lifecycle and ad calls to an AdManager. ADEasy.init reads manifest meta-data, starts the helper
 * initializers and then builds the shared AdConfig either from meta-data alone or from a config
 * fetched online, finishing in initSuccess. Instances made before that point are kept in
 * instanceMap with their lifecycle calls queued; initSuccess sets the initialized flag and then
 * calls init() on each of them, which replays the queued calls. Ad callbacks from platforms go
 * through MyADHandlerListener, which logs and reports them and then posts them to the activity's
 * handler.
 */
package com.selvinor.adeasy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.ViewGroup

import androidx.annotation.Keep

import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener
import com.selvinor.adeasy.base.listener.ADInitListener
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.imp.ADEasyADImp
import com.selvinor.adeasy.imp.ADEasyActivityImp
import com.selvinor.adeasy.imp.ADEasyApplicationImp
import com.selvinor.adeasy.imp.ADEasyLifeImp
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.info.OLParameter
import com.selvinor.adeasy.inner.platform.AdPlatformManager
import com.selvinor.adeasy.inner.config.ConfigInitializer
import com.selvinor.adeasy.inner.remote.ConfigClient
import com.selvinor.adeasy.inner.remote.EventReporter
import com.selvinor.adeasy.inner.remote.ProcessInitializer
import com.selvinor.adeasy.inner.remote.StorageInitializer
import com.selvinor.adeasy.listener.ADEasyAdCloseListener
import com.selvinor.adeasy.listener.ADEasySplashListener
import com.selvinor.adeasy.manager.AdManager
import com.selvinor.adeasy.manager.ConfigManager
import com.selvinor.adeasy.utils.UmengHelper

import kotlin.math.max

/**
 * Holds no state of its own: everything shared lives in the companion, and the single adEasy
 * object exists only so the inner ADEasyInstance class can be created.
 */
class ADEasy {

    companion object {

        /**
         * Returns the one shared AdConfig that every instance and setter in this class reads and
         * changes.
         */
        @JvmStatic
        internal fun getAdCtrlConfig(): AdConfig {
            return adConfig
        }

        /**
         * Builds a new ConfigManager on each call, but every one wraps the same shared adConfig,
         * so changes made through one are seen by all.
         */
        @JvmStatic
        fun getConfigManager(): ConfigManager {
            return ConfigManager(adConfig)
        }

        /**
         * Becomes true only inside initSuccess, which on the online path runs from the config
         * callback, so it can stay false for a while after init returns.
         */
        @JvmStatic
        fun isInit(): Boolean {
            return initialized
        }

        /**
         * True only after toTestMode(); init resets it to false when the adEasyDebug meta-data is
         * false.
         */
        @JvmStatic
        internal fun isTestMode(): Boolean {
            return testMode
        }

        /**
         * Sets initialized before calling init() on the waiting instances, because each instance's
         * notifyAdInit checks that flag and would otherwise skip the ad-init callback.
         */
        private fun initSuccess() {
            initialized = true
            instanceMap.values.forEach {
                it.init()
            }
            applicationImp.onInitAfter()
            EventReporter.instance.reportPendingEvents()
        }

        /**
         * Offline path: only groups listed in the adEasyAds meta-data are set up, with configs
         * built locally by the application implementation.
         */
        private fun initFromMetaData(context: Application) {
            ADEasyTools.getAppMetaData(context, "adEasyAds", "")?.let {
                if (it.isNotEmpty()) {
                    // Entries are compared exactly, so "a,b" gives ["a","b"] but "a, b" gives
                    // ["a"," b"], and " b" matches no group.
                    val listedGroups = it.split(",")
                    if (listedGroups.isNotEmpty()) {
                        ADInfo.allGroup().forEach { group ->
                            if (listedGroups.contains(group)) {
                                val config = applicationImp.createAdPlatformConfig(group)
                                // A group is set up only when a config exists, its class is on the
                                // classpath and its weight is positive; a weight of 0 leaves that
                                // platform off.
                                if (config != null && ADEasyTools.containsClass(config.className) && config.weight > 0) {
                                    ADEasyLogUtil.i("[putAppConfig]:$group")
                                    adConfig.putAppConfig(group, config)
                                    AdPlatformManager.instance.initPlatform(context, group)
                                }
                            }
                        }
                    }
                }
            }
            // Runs whether or not the meta-data was present, so init always completes even with no
            // platforms configured.
            initSuccess()
        }

        /**
         * Online path: platform configs come from the fetched OLConfig but are still limited to
         * groups listed in adEasyAds; unlike the offline path, no weight check is made here.
         */
        private fun initFromOLConfig(context: Application, config: OLConfig) {
            ADEasyTools.getAppMetaData(context, "adEasyAds", "")?.let {
                if (it.isNotEmpty()) {
                    val listedGroups = it.split(",")
                    if (listedGroups.isNotEmpty()) {
                        config.toADConfig(context) { platformConfig ->
                            if (listedGroups.contains(platformConfig.group) && ADEasyTools.containsClass(platformConfig.className)) {
                                ADEasyLogUtil.i("[initOLConfig][putAppConfig]:${platformConfig.group}")
                                adConfig.putAppConfig(platformConfig.group, platformConfig)
                                AdPlatformManager.instance.initPlatform(context, platformConfig.group)
                            }
                        }
                    }
                }
            }
            // Native entries are appended to adConfig.nativeList, and the control blocks below
            // replace the defaults only when the fetched config supplies them, so null blocks keep
            // the existing values.
            config.toNativeList(context) {
                adConfig.nativeList.add(it)
            }
            config.insCtrl?.let {
                adConfig.insCtrl = it
            }
            config.videoCtrl?.let {
                adConfig.videoCtrl = it
            }
            config.bannerCtrl?.let {
                adConfig.bannerCtrl = it
            }
            config.splashCtrl?.let {
                adConfig.splashCtrl = it
            }
            config.userOpt?.let {
                adConfig.userOpt = it
            }
            config.baseCtrl?.let {
                adConfig.baseCtrl = it
            }
            config.nativeCtrl?.let {
                adConfig.nativeCtrl = it
            }
            // Replaces the whole parameter map; getOLParameter reads from it afterwards.
            olParameters = config.toParameterMap(context)
            initSuccess()
        }

        /**
         * Has no effect when the group was never put into adConfig.
         */
        @JvmStatic
        fun changeWeight(group: String, weight: Int) {
            adConfig.getAppConfig(group)?.weight = weight
        }

        /**
         * Calls UmengHelper only if it was turned on by meta-data during init, then lets
         * AdPlatformManager run its exit.
         */
        @JvmStatic
        fun exitApp(context: Context) {
            if (umengEnabled) {
                UmengHelper.onKillProcess(context)
            }
            AdPlatformManager.instance.exit()
        }

        @JvmStatic
        fun getChannel(): String {
            return channel
        }

        /**
         * Instances are keyed by the activity's simple class name, so a second instance for the
         * same activity class replaces the earlier entry in instanceMap. Creating the instance
         * either starts it at once or queues it until init finishes.
         */
        @JvmStatic
        fun getInstance(activity: Activity, imp: ADEasyActivityImp): ADEasyInstance {
            val ins = adEasy.ADEasyInstance(activity, imp)
            instanceMap[activity.javaClass.simpleName] = ins
            return ins
        }

        /**
         * Never returns null: a missing key or a null stored value both give OLParameter(null).
         */
        @JvmStatic
        fun getOLParameter(key: String): OLParameter {
            return if (olParameters.containsKey(key)) {
                olParameters[key] ?:OLParameter(null)
            } else {
                OLParameter(null)
            }
        }

        /**
         * A second call after initialization is ignored. Debug defaults to true when adEasyDebug
         * is absent. The online config is fetched only when offline mode is off and a network is
         * present; a null result falls back to the meta-data path.
         */
        @JvmStatic
        fun init(context: Application, applicationImp: ADEasyApplicationImp) {
            if (isInit()) {
                return
            }
            this.applicationImp = applicationImp
            ProcessInitializer.instance.init(context)
            ConfigInitializer.instance.init(context)
            ADEasyTools.getAppMetaData(context, "adEasyDebug", true)?.let {
                setDebug(it)
                if (!it) {
                    testMode = false
                }
            }
            StorageInitializer.instance.init(context)
            EventReporter.instance.setContext(context)

            // UmengHelper is set up only when the switch is true, a non-empty key exists and a
            // device type can be read (default 1). The current channel value is passed, so
            // setChannel must come before init for it to be used here.
            umengEnabled = ADEasyTools.getAppMetaData(context, "adEasyUmengSwitch", false) ?: false
            if (umengEnabled) {
                val umKey = ADEasyTools.getAppMetaData(context, "adEasyUmengKey", "")
                val umDevice = ADEasyTools.getAppMetaData(context, "adEasyUmengDeviceType", 1)
                val umPush = ADEasyTools.getAppMetaData(context, "adEasyUmengPushSecret", "")
                if (umKey != null && umKey.isNotEmpty() && umDevice != null) {
                    UmengHelper.init(context, umKey, channel, umDevice, umPush)
                }
            }

            // offlineMode is read only here, so toOfflineMode must be called before init to have
            // any effect.
            if (offlineMode || !ADEasyTools.isNetworkConnected(context)) {
                this.initFromMetaData(context)
            } else {
                ConfigClient.instance.getOLConfig(context) {
                    if (it == null) {
                        this.initFromMetaData(context)
                    } else {
                        this.initFromOLConfig(context, it)
                    }
                }
            }
        }

        @JvmStatic
        fun openLog() {
            ADEasyLogUtil.debug = true
        }

        @JvmStatic
        fun setChannel(channel: String) {
            // The value is stored both here and in adConfig so that getChannel and the config stay
            // the same.
            Companion.channel = channel
            adConfig.channel = channel
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            ADEasyLogUtil.debug = debug
            adConfig.debug = debug
        }

        @JvmStatic
        fun setInitListener(initListener: ADInitListener) {
            AdPlatformManager.instance.setInitListener(initListener)
        }

        /**
         * Sets the least gap between automatic interstitials used by showInterstitialInternal; the
         * Int milliseconds are widened to Long.
         */
        @JvmStatic
        fun setInterstitialTime(millSecond: Int) {
            adConfig.insCtrl.intTime = millSecond.toLong()
        }

        @JvmStatic
        fun toOfflineMode() {
            offlineMode = true
        }

        /**
         * The flag is read through isTestMode, and init may clear it again.
         */
        @JvmStatic
        fun toTestMode() {
            testMode = true
        }

        private val adEasy = ADEasy()
        /**
         * Instances waiting for init, or still alive; entries are removed in onDestroy only while
         * they still point to that instance.
         */
        private val instanceMap = mutableMapOf<String, ADEasyInstance>()
        private val adConfig = AdConfig.adConfig
        /**
         * Set at the start of init; initSuccess and the completed-level check need init to have
         * been called first.
         */
        private lateinit var applicationImp: ADEasyApplicationImp
        private var offlineMode = false
        private var initialized = false
        private var testMode = false
        private var channel: String = "Order"
        private var umengEnabled: Boolean = false
        private var olParameters: Map<String, OLParameter> = mutableMapOf()
        /**
         * Shared across all instances: it is set by the first onCreate of any instance, and
         * notifyAdInit needs it.
         */
        private var activityCreated = false
        /**
         * State for automatic interstitials, shared by all activities: the count of skipped steps
         * and the time of the last show or close, where 0 means no start time yet.
         */
        private var interstitialCount = 0
        private var lastInterstitialTime = 0L

        /**
         * Separate loggers for lifecycle traces, public call results, ad callbacks and auto-show
         * decisions.
         */
        private val verboseLog: ADEasyLog = ADEasyLog.create(0)
        private val callLog: ADEasyLog = ADEasyLog.create(1)
        private val adLog: ADEasyLog = ADEasyLog.create(2)
        private val autoShowLog: ADEasyLog = ADEasyLog.create(4)

        init {
            ADEasyLog.create(3)
            ADEasyLogUtil.VERSION_NAME = "3.2102-t17"
        }
    }

    /**
     * Each instance belongs to one Activity. Until the activity's onCreate has run unpaused
     * (created), the ad query and show methods return false or do nothing, except showSplash and
     * destroyNative, which always forward.
     */
    inner class ADEasyInstance(val activity: Activity, adImp: ADEasyActivityImp) : ADEasyLifeImp, ADEasyADImp {
        // for log
        private fun getActivityName(): String {
            return activity.javaClass.simpleName
        }
        private var activityImp: ADEasyActivityImp = adImp
        private var hangUp: Boolean = false // defers lifecycle calls until init finishes
        private var destroyed: Boolean = false
        private var autoLoad = true
        private var skipInterstitial: Boolean = false
        /**
         * Cleared by closeAD; after that, the lifecycle and result methods stop forwarding to
         * adManager, though onDestroy still cleans up.
         */
        private var active = true
        /**
         * Ensures init() runs its body once, even if initSuccess calls it after the constructor
         * already did.
         */
        private var needsInit = true
        /**
         * Makes the ad-init callbacks fire at most once per instance.
         */
        private var adInitPending = true
        /**
         * Queued lifecycle event names, in call order, for replay by hangLifeDown.
         */
        private val hangUpEvents = mutableListOf<String>()
        private val adListener: ADHandlerListener = MyADHandlerListener(getActivityName())
        private val adCloseListeners = mutableListOf<ADEasyAdCloseListener>()
        private val platformMap = mutableMapOf<String, AdPlatformManager>()
        private val adManager: AdManager
        /**
         * The no-argument Handler is bound to the Looper of the thread that builds the instance,
         * so posted callbacks run on that thread.
         */
        private val handler = Handler()
        /**
         * Set only by an unpaused onCreate; it gates the has/show/load methods.
         */
        private var created = false

        fun isAutoLoadAD(isAutoLoad: Boolean) {
            setAutoLoad(isAutoLoad)
        }

        private fun setAutoLoad(autoLoad: Boolean) {
            this.autoLoad = autoLoad
            adManager.setAutoLoad(autoLoad)
        }

        /**
         * Only turns the instance inactive; no ads already shown are closed.
         */
        fun closeAD() {
            active = false
            callLog.logInfo(getActivityName(),"closeAD")
        }

        /**
         * Makes the next onResume skip its automatic interstitial; onResume clears the flag
         * afterwards, so it applies once.
         */
        fun notShowInterstitialOnce() {
            skipInterstitial = true
        }

        /**
         * Writes the shared adConfig, so this changes auto-show for all activities, not just this
         * one.
         */
        fun isAutoShowInterstitial(isAuto: Boolean) {
            adConfig.insCtrl.autoShow = isAuto
        }

        fun isAutoShowBanner(isAuto: Boolean) {
            adConfig.bannerCtrl.autoShow = isAuto
        }

        override fun hasVideo(): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.hasVideo()
            callLog.logInfo(getActivityName(),"callHasVideo", null, b)
            return b
        }

        override fun hasInterstitialVideo(): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.hasInterstitialVideo()
            callLog.logInfo(getActivityName(),"callHasInterstitialVideo", null, b)
            return b
        }

        override fun hasInterstitial(): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.hasInterstitial()
            callLog.logInfo(getActivityName(),"callHasInterstitial", null, b)
            return b
        }

        /**
         * Shows a rewarded video with a close callback that does nothing.
         */
        fun showVideo(): Boolean {
            return this.showVideo { _, _ ->
            }
        }

        override fun showVideo(onClose: (adInfo: ADInfo, isReward: Boolean) -> Unit): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.showVideo(onClose)
            callLog.logInfo(getActivityName(),"callShowVideo", null, b)
            return b
        }

        override fun showInterstitialVideo(onClose: (adInfo: ADInfo) -> Unit): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.showInterstitialVideo(onClose)
            callLog.logInfo(getActivityName(),"callShowInterstitialVideo", null, b)
            return b
        }

        fun showInterstitial(): Boolean {
            return showInterstitialInternal({}, isServer = false)
        }

        override fun showInterstitial(onClose: (adInfo: ADInfo) -> Unit): Boolean {
            return this.showInterstitialInternal(onClose, isServer = false)
        }

        fun showInterstitial(isServer: Boolean): Boolean {
            return this.showInterstitialInternal({}, isServer)
        }

        fun showInterstitial(onClose: (adInfo: ADInfo) -> Unit, isServer: Boolean): Boolean {
            return this.showInterstitialInternal(onClose, isServer)
        }

        /**
         * With isServer false, the interstitial is shown directly. With true, the automatic rules
         * below apply: skip flag, autoShow, step count, time gap and completed level.
         */
        private fun showInterstitialInternal(callback: (adInfo: ADInfo) -> Unit, isServer: Boolean): Boolean {
            if (!created) {
                return false
            }
            var result = false
            // Direct calls show at once. Automatic calls first pass the skip flag and autoShow,
            // then the step counter, then the time gap and level.
            if (!isServer) {
                result = adManager.showInterstitial(callback)
            } else if (!skipInterstitial && adConfig.insCtrl.autoShow) {
                val interstitialConfig = adConfig.insCtrl
                // With intStep 2, the first two automatic calls raise the count to 1 and 2 and
                // return false without logging; the third finds 2 not below 2, resets it to 0 and
                // goes on to the time check.
                if (interstitialConfig.intStep > 0 &&
                    interstitialCount < interstitialConfig.intStep) {
                    interstitialCount ++
                    return false
                } else {
                    interstitialCount = 0
                }
                // 使用时间限制判断
                val delTime = System.currentTimeMillis() - lastInterstitialTime
                // The first eligible call finds lastInterstitialTime 0 and only starts the clock;
                // a show can happen only on a later call once intTime has passed.
                if (lastInterstitialTime > 0 && delTime >= interstitialConfig.intTime) {
                    val completeLevel = applicationImp.getCompleteLevel()
                    autoShowLog.logInfo("completeLevel:$completeLevel,offset:${interstitialConfig.offset}")
                    // A negative completed level, or one below offset, blocks the show.
                    if (completeLevel >= 0 && completeLevel >= interstitialConfig.offset) {
                        if (hasInterstitial()) {
                            // Showing is delayed 300 ms and the time is stamped only when it runs;
                            // result is true as soon as it is posted, so it means a show was
                            // scheduled.
                            handler.postDelayed({
                                adManager.showInterstitial(callback)
                                lastInterstitialTime = System.currentTimeMillis()
                            }, 300)
                            result = true
                        }
                    }
                } else {
                    // With intTime 30000 and delTime 12000 this logs 18s; max keeps the logged
                    // value from going below 0.
                    autoShowLog.logInfo("auto show ins countdown:${max(0L, (interstitialConfig.intTime - delTime) / 1000)}s")
                    if (lastInterstitialTime == 0L) {
                        lastInterstitialTime = System.currentTimeMillis()
                    }
                }
            }
            callLog.logInfo(getActivityName(),"callShowInterstitial", null, result)
            return result
        }

        override fun hasBanner(): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.hasBanner()
            callLog.logInfo(getActivityName(),"callHasBanner", null, b)
            return b
        }

        override fun showBanner(): Boolean {
            if (!created) {
                return false
            }
            val b = adManager.showBanner()
            callLog.logInfo(getActivityName(),"callShowBanner", null, b)
            return b
        }

        override fun hideBanner() {
            if (!created) {
                return
            }
            callLog.logInfo(getActivityName(),"callHideBanner")
            adManager.hideBanner()
        }

        override fun loadAd(vararg types: String) {
            if (!created) {
                return
            }
            adManager.loadAd(types.toList())
        }

        /**
         * Returns true whenever the instance is created, whatever adManager did with the request.
         */
        override fun showNative(viewGroup: ViewGroup, tag: String, showType: Int): Boolean {
            if (!created) {
                return false
            }
            adManager.showNative(viewGroup, tag, showType)
            callLog.logInfo(getActivityName(),"callShowNative")
            return true
        }

        override fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener) {
            adManager.showSplash(viewGroup, listener)
            callLog.logInfo(getActivityName(),"callShowSplash")
        }

        override fun destroyNative(tag: String, showType: Int) {
            adManager.destroyNative(tag, showType)
            callLog.logInfo(getActivityName(),"callDestroyNative")
        }

        /**
         * Every callback except onAdLoadFail returns early once the activity is finishing or this
         * instance is destroyed; onAdLoadFail checks only for finishing.
         */
        private inner class MyADHandlerListener(override var tag: String) : ADHandlerListener {

            override fun onAdClick(adInfo: ADInfo) {
                // Logging and reporting run on the caller's thread; the activity callback is
                // posted to the handler.
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                adLog.logInfo(tag,"onAdClick", adInfo, null)
                UmengHelper.onEvent(activity, "adEasy", mapOf("onAdClick" to "${adInfo.group}-${adInfo.type}"))
                EventReporter.instance.recordEvent(adInfo, "onAdClick")
                handler.post {
                    activityImp.onAdClick(adInfo)
                }
            }

            override fun onAdClose(adInfo: ADInfo, isReward: Boolean) {
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                adLog.logInfo(tag,"onAdClose", adInfo, "isReward:$isReward")
                UmengHelper.onEvent(activity, "adEasy", mapOf("onAdClose" to "${adInfo.group}-${adInfo.type}"))
                EventReporter.instance.recordEvent(adInfo, "onAdClose")
                // Closing an interstitial, or an interstitial video when merging is on, restarts
                // the gap used by automatic interstitials.
                if (adInfo.type == "ins" ||
                        (adConfig.baseCtrl.isMergeInterstitial && adInfo.type == "ins_video")) {
                    lastInterstitialTime = System.currentTimeMillis()
                }
                handler.post {
                    activityImp.onAdClose(adInfo, isReward)
                    // Going from the last index down means a listener that removes itself during
                    // its callback does not make the loop skip the others.
                    for (i in adCloseListeners.size - 1 downTo 0) {
                        adCloseListeners[i].onAdClose(adInfo, isReward)
                    }
                    // Asks again for the same ad type after a close, so the next show has one
                    // ready.
                    if (autoLoad) {
                        loadAd(adInfo.type)
                    }
                }
            }

            /**
             * Close listeners hear of a failure only when adInfo is known, but the activity always
             * gets onAdError, even with a null adInfo.
             */
            override fun onAdError(adInfo: ADInfo?, message: String?) {
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                adLog.logError(tag, "onAdError-${AdPlatformManager.instance.getErrorMessage(adInfo?.code ?: "")}", adInfo, message)
                if (adInfo != null) {
                    EventReporter.instance.recordEvent(adInfo, "onAdError")
                    UmengHelper.onEvent(activity, "adEasy", mapOf("onAdError" to "${adInfo.group}-${adInfo.type}", "onAdErrorDetails" to "${adInfo.group}-${adInfo.type}-$message"))
                    handler.post {
                        for (i in adCloseListeners.size - 1 downTo 0) {
                            adCloseListeners[i].onAdFail(adInfo)
                        }
                    }
                }
                handler.post {
                    activityImp.onAdError(adInfo, message)
                }
            }

            @Keep
            override fun onAdLoad(isSuccess: Boolean, adInfo: ADInfo) {
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                // Analytics and event recording are done only for successful loads, while the log
                // line and the activity callback cover both outcomes.
                if (isSuccess) {
                    UmengHelper.onEvent(activity, "adEasy", mapOf("onAdLoad" to "${adInfo.group}-${adInfo.type}"))
                    EventReporter.instance.recordEvent(adInfo, "onAdLoad")
                }
                adLog.logInfo(tag, "onAdLoad", adInfo, AdPlatformManager.instance.getAdCount(adInfo.type))
                handler.post {
                    activityImp.onAdLoad(adInfo, isSuccess)
                }
            }

            /**
             * Load failures go to close listeners as onAdFail and are not forwarded to the
             * activity.
             */
            override fun onAdLoadFail(adInfo: ADInfo?, message: String?) {
                if (activityImp.isActivityFinish()) {
                    return
                }
                adLog.logError(tag, "onAdLoadFail-${AdPlatformManager.instance.getErrorMessage(adInfo?.code ?: "")}", adInfo, message)
                if (adInfo != null) {
                    EventReporter.instance.recordEvent(adInfo, "onAdLoadFail")
                    handler.post {
                        for (i in adCloseListeners.size - 1 downTo 0) {
                            adCloseListeners[i].onAdFail(adInfo)
                        }
                    }
                }
            }

            override fun onAdShow(adInfo: ADInfo) {
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                adLog.logInfo(tag, "onAdShow", adInfo, null)
                UmengHelper.onEvent(activity, "adEasy", mapOf("onAdShow" to "${adInfo.group}-${adInfo.type}"))
                EventReporter.instance.recordEvent(adInfo, "onAdShow")
                handler.post {
                    activityImp.onAdShow(adInfo)
                    for (i in adCloseListeners.size - 1 downTo 0) {
                        adCloseListeners[i].onAdShow(adInfo)
                    }
                }
            }

            override fun onAdShowFail(adInfo: ADInfo?, message: String?) {
                if (activityImp.isActivityFinish() || destroyed) {
                    return
                }
                adLog.logWarning(tag, "onAdShowFail", adInfo, message)
                if (adInfo != null) {
                    EventReporter.instance.recordEvent(adInfo, "onAdShowFail")
                    handler.post {
                        for (i in adCloseListeners.size - 1 downTo 0) {
                            adCloseListeners[i].onAdFail(adInfo)
                        }
                    }
                }
            }
        }

        /**
         * Given to AdManager so that it can add and remove close listeners in this instance's
         * list.
         */
        @Keep
        private inner class ADListener : AdManager.AdListener {

            override fun addAdListener(listener: ADEasyAdCloseListener) {
                adCloseListeners.add(listener)
            }

            override fun removeAdListener(listener: ADEasyAdCloseListener) {
                adCloseListeners.remove(listener)
            }
        }

        /**
         * adManager must be built first because init() and every forwarded call use it; before
         * initialization, lifecycle calls are queued instead.
         */
        init {
            adManager = AdManager(activity, adListener, activityImp, ADListener())
            if (!initialized) {
                hangLifeUp()
            } else {
                init()
            }
        }

        /**
         * Called from the constructor or from initSuccess, whichever comes first once init has
         * completed; replay happens after adManager.init so queued calls reach a ready manager.
         */
        internal fun init() {
            if (needsInit) {
                needsInit = false
                adManager.init(activity)
                hangLifeDown()
                notifyAdInit()
            }
        }

        fun hangLifeUp() {
            hangUp = true
        }

        /**
         * hangUp is cleared before replay so each replayed call takes its normal path instead of
         * being queued again; events are replayed in the order they arrived.
         */
        fun hangLifeDown() {
            if (hangUp) {
                hangUp = false
                hangUpEvents.forEach {
                    when (it) {
                        "onCreate" -> {
                            onCreate()
                        }
                        "onResume" -> {
                            onResume()
                        }
                        "onPause" -> {
                            onPause()
                        }
                        "onDestroy" -> {
                            onDestroy()
                        }
                    }
                }
            }
        }

        /**
         * Fires only when init has completed, some activity has been created, and this instance
         * has not fired yet; it can be reached from both init() and onCreate.
         */
        private fun notifyAdInit() {
            if (activityCreated && initialized && adInitPending) {
                adInitPending = false
                adManager.onAdInit()
                activityImp.onAdInit()
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (!active) {
                return
            }
            adManager.onActivityResult(requestCode, resultCode, data)
        }

        /**
         * While hung up, the event is only recorded; the real work, including setting created,
         * happens on replay.
         */
        override fun onCreate() {
            if (!active) {
                return
            }
            if (hangUp) {
                verboseLog.logInfo(getActivityName(),"hangUpOnCreate")
                hangUpEvents.add("onCreate")
            } else {
                verboseLog.logInfo(getActivityName(),"onCreate")
                adManager.onCreate()
                created = true
                activityCreated = true
                notifyAdInit()
            }
        }

        /**
         * Work for an active instance: forward to adManager, mark it destroyed so later ad
         * callbacks are dropped, and drop any queued events.
         */
        override fun onDestroy() {
            if (active) {
                verboseLog.logInfo(getActivityName(),"onDestroy")
                adManager.onDestroy()
                destroyed = true
                if (hangUp) {
                    hangUpEvents.clear()
                    verboseLog.logInfo(getActivityName(),"onDestroy-hangUp-clean")
                }
            }
            // This cleanup runs even when the instance was closed with closeAD(), so the map entry
            // (only while it is still this instance's) and listeners are always released.
            instanceMap.remove(getActivityName(), this)
            platformMap.clear()
            hangUpEvents.clear()
            adCloseListeners.clear()
        }

        /**
         * UmengHelper is called even for a closed instance; the ad manager gets the call only
         * while the instance is active and not hung up.
         */
        override fun onPause() {
            if (umengEnabled) {
                UmengHelper.onPause(activity)
            }
            if (active) {
                if (hangUp) {
                    verboseLog.logInfo(getActivityName(),"hangUpOnPause")
                    hangUpEvents.add("onPause")
                } else {
                    verboseLog.logInfo(getActivityName(),"onPause")
                    adManager.onPause()
                }
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (!active) {
                return
            }
            adManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        override fun onResume() {
            if (umengEnabled) {
                UmengHelper.onResume(activity)
            }
            if (active) {
                if (hangUp) {
                    verboseLog.logInfo(getActivityName(),"hangUpOnResume")
                    hangUpEvents.add("onResume")
                } else {
                    verboseLog.logInfo(getActivityName(),"onResume")
                    adManager.onResume()
                    // Each unpaused resume tries an automatic interstitial under the rules in
                    // showInterstitialInternal and a banner if auto-show is on.
                    showInterstitial(true)
                    if (adConfig.bannerCtrl.autoShow) {
                        showBanner()
                    }
                    // Cleared after the resume's automatic check, so notShowInterstitialOnce
                    // covers just one resume.
                    skipInterstitial = false
                }
            }
        }

    }

}
