/*
 * Connects an ad mediation SDK to the app's AdAdapter contract for four formats: rewarded video,
 * full-screen interstitial, regular interstitial and banner. initSdk starts the SDK, and
 * InitListener or onCreate then preloads ads against the home activity. Loaded ads are cached in
 * fields, with one slot for full-screen and reward ads and one entry per activity hash for
 * interstitial and banner ads. The show methods attach per-show interaction listeners. Every SDK
 * callback is turned into an AdConfig.AdParameter event, and AdCallbackBridge converts it to
 * AdInfo and forwards it to the base class's adCallback().
 */
package com.app.ad.adapter.mi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.app.ad.config.MiAdConfig
import com.app.ad.info.AdConfig
import com.app.ad.info.AdInfo
import com.app.ad.info.SceneInfo
import com.app.ad.manager.ActivityManager
import com.app.ad.manager.AdConfigManager
import com.xiaomi.ad.mediation.MMAdConfig
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd
import j6.DebugSettings
import n6.Logger
import n6.ScreenUtil
import o5.AdListener
import p5.AdAdapter
import r5.AdLoadTracker
import va.v_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The config comes from AdConfigManager's mi entry, or from a fresh MiAdConfig if the manager has
 * no config or no mi entry. Ad unit ids are looked up from it by keys "video",
 * "interstitial_video", "interstitial" and "banner", and any missing key silently turns that
 * format off.
 */
class MiAdapter(private val mAdConfig: MiAdConfig = AdConfigManager.getConfig()?.mi ?: MiAdConfig()) : AdAdapter() {
    /**
     * There is one shared loader and one loaded ad for full-screen interstitials. It is created
     * with the home activity and torn down only when the activity stack is empty.
     */
    private var fullScreenInterstitial: MMAdFullScreenInterstitial? = null
    private var fullScreenAd: MMFullScreenInterstitialAd? = null
    private var rewardVideo: MMAdRewardVideo? = null
    private var rewardVideoAd: MMRewardVideoAd? = null
    /**
     * These maps are keyed by ActivityManager.activityHash. The loader maps hold SDK loader
     * objects, and the Ads maps hold the loaded ad each loader delivered for that activity.
     */
    private var interstitials: MutableMap<String, MMAdInterstitial> = mutableMapOf()
    private var interstitialAds: MutableMap<String, MMInterstitialAd> = mutableMapOf()
    private var banners: MutableMap<String, MMAdBanner> = mutableMapOf()
    private var bannerAds: MutableMap<String, MMBannerAd> = mutableMapOf()
    private val adListener =AdCallbackBridge()
    /**
     * This is set only by InitListener.onSuccess. onCreate checks it so that ads are not requested
     * before the SDK is ready.
     */
    private val sdkInitialized=AtomicBoolean(false)
    /**
     * Maps an activity hash to the container showBanner last got for that activity. The banner
     * retry reads it to know where to reload, and hideBanner reads it to hide the banner.
     */
    private val bannerContainers= mutableMapOf<String,ViewGroup>()

    override fun isPreloadSupported(context: Context): Boolean {
        return true
    }

    override val platformName: String
        get() = "mi"

    /**
     * Builds the slot config for full-screen interstitials. View size comes from the params when
     * set, otherwise from the screen size in dp truncated to Int. Image size is the screen size
     * converted from dp to px, so on a 360.7 dp wide screen the default viewWidth is 360 while
     * imageWidth is dpToPx(360.7) truncated.
     */
    private fun createFullScreenConfig(activity: Activity, adParameter: AdConfig.AdParameter): MMAdConfig {
        val widthDp = ScreenUtil.screenWidthDp()
        val heightDp = ScreenUtil.screenHeightDp()
        val viewWidth = adParameter.param.getParameterInt("full_interstitial_width", widthDp.toInt())
        val viewHeight = adParameter.param.getParameterInt("full_interstitial_height", heightDp.toInt())
        val imageWidth = ScreenUtil.dpToPx(widthDp).toInt()
        val imageHeight = ScreenUtil.dpToPx(heightDp).toInt()
        val mediationAdSlot = MMAdConfig()
        mediationAdSlot.supportDeeplink = true
        mediationAdSlot.imageWidth = imageWidth
        mediationAdSlot.imageHeight = imageHeight
        // view大小
        mediationAdSlot.viewWidth = viewWidth
        mediationAdSlot.viewHeight = viewHeight
        //设置插屏广告展示所需的Activity对象
        mediationAdSlot.setInsertActivity(activity)
        return mediationAdSlot
    }

    /**
     * This is the same computation as createFullScreenConfig, but it reads the
     * "interstitial_width" and "interstitial_height" parameter keys.
     */
    private fun createInterstitialConfig(activity: Activity, adParameter: AdConfig.AdParameter): MMAdConfig {
        val widthDp = ScreenUtil.screenWidthDp()
        val heightDp = ScreenUtil.screenHeightDp()
        val viewWidth = adParameter.param.getParameterInt("interstitial_width", widthDp.toInt())
        val viewHeight = adParameter.param.getParameterInt("interstitial_height", heightDp.toInt())
        val imageWidth = ScreenUtil.dpToPx(widthDp).toInt()
        val imageHeight = ScreenUtil.dpToPx(heightDp).toInt()
        val mediationAdSlot = MMAdConfig()
        mediationAdSlot.supportDeeplink = true
        mediationAdSlot.imageWidth = imageWidth
        mediationAdSlot.imageHeight = imageHeight
        // view大小
        mediationAdSlot.viewWidth = viewWidth
        mediationAdSlot.viewHeight = viewHeight
        //设置插屏广告展示所需的Activity对象
        mediationAdSlot.setInsertActivity(activity)
        return mediationAdSlot
    }

    /**
     * This is the same sizing as the interstitial builders with "video_width" and "video_height"
     * keys, except the activity is registered as the reward video host.
     */
    private fun createRewardVideoConfig(activity: Activity, adParameter: AdConfig.AdParameter): MMAdConfig {
        val widthDp = ScreenUtil.screenWidthDp()
        val heightDp = ScreenUtil.screenHeightDp()
        val viewWidth = adParameter.param.getParameterInt("video_width", widthDp.toInt())
        val viewHeight = adParameter.param.getParameterInt("video_height", heightDp.toInt())
        val imageWidth = ScreenUtil.dpToPx(widthDp).toInt()
        val imageHeight = ScreenUtil.dpToPx(heightDp).toInt()
        val mediationAdSlot = MMAdConfig()
        mediationAdSlot.supportDeeplink = true
        mediationAdSlot.imageWidth = imageWidth
        mediationAdSlot.imageHeight = imageHeight
        // view大小
        mediationAdSlot.viewWidth = viewWidth
        mediationAdSlot.viewHeight = viewHeight
        //激励视频Activity对象
        mediationAdSlot.setRewardVideoActivity(activity)
        return mediationAdSlot
    }

    /**
     * The banner slot does not use screen size. The view defaults to 600x90 unless banner_width or
     * banner_height is configured, and the image is always 640x320. The ad renders into the given
     * container.
     */
    private fun createBannerConfig(activity: Activity, adParameter: AdConfig.AdParameter, container: ViewGroup): MMAdConfig {
        val mediationAdSlot = MMAdConfig()
        mediationAdSlot.supportDeeplink = true
        val viewWidth = adParameter.param.getParameterInt("banner_width", 600)
        val viewHeight = adParameter.param.getParameterInt("banner_height", 90)
        mediationAdSlot.imageWidth = 640
        mediationAdSlot.imageHeight = 320
        mediationAdSlot.viewWidth = viewWidth
        mediationAdSlot.viewHeight = viewHeight
        mediationAdSlot.setBannerContainer(container)
        mediationAdSlot.setBannerActivity(activity)
        return mediationAdSlot
    }

    override fun isSupportSplash(context: Context): Boolean {
        return false
    }

    /**
     * Called with the Application before any activity callbacks. Initialization finishes
     * asynchronously in InitListener, and no load happens here.
     */
    override fun initSdk(app: Application) {
        val builder = MIMOAdSdkConfig.Builder()
        // 是否开启调试模式
        builder.setDebug(DebugSettings.isDebug())

        val adConfig = builder.build()
        // Needs the app's manifest label to be a string resource. A literal label leaves labelRes
        // at 0, and getString then throws.
        val appName = app.getString(app.applicationInfo.labelRes)
        MiMoNewSdk.init(app, mAdConfig.appId, appName, adConfig, InitListener())
    }

    /**
     * Preloading happens here only when init has already succeeded. If init finishes later,
     * InitListener.onSuccess does the preload instead. Each load method skips work when an ad is
     * already cached or loading, so a repeat onCreate does not double the requests.
     */
    override fun onCreate(activity: Activity) {
        if (sdkInitialized.get()) {
            loadRewardVideo()
            loadInterstitial()
            loadFullScreenInterstitial()
        }
    }

    /**
     * Per-activity interstitial and banner state is dropped with the activity. The shared
     * full-screen and reward ads survive until the last activity is gone.
     */
    override fun onDestroy(activity: Activity) {
        val hash=ActivityManager.activityHash(activity)
        destroyInterstitial(hash)
        destroyBanner(hash)
        if(ActivityManager.isStackEmpty()){
            destroyFullScreenInterstitial()
            destroyRewardVideo()
        }
    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    /**
     * True only when a full-screen ad has been delivered and not destroyed. A false result also
     * schedules a reload through AdLoadTracker under the "interstitial_video" key, so polling this
     * acts as a retry trigger.
     */
    override fun isInterstitialReady(context: Context): Boolean {
        val result=fullScreenAd?.isDestroyed?.not()?:false
        if(!result){
            AdLoadTracker.scheduleRetry("interstitial_video"){
                loadFullScreenInterstitial()
            }
        }
        return result
    }

    override fun showInterstitial(context: Context, sceneInfo: SceneInfo): Boolean {
        if(isInterstitialReady(context)){
            // The interaction listener is made fresh for each show, so its rewarded flag belongs
            // to this show only.
            val ad=mAdConfig.getParameter("interstitial_video")?:return false
            val interstitialAd=fullScreenAd?:return false
            interstitialAd.setInteractionListener(FullScreenInteractionListener(ad))
            // The ad is shown on the current top activity, which may differ from the home activity
            // it was loaded with.
            interstitialAd.showAd(ActivityManager.getNowActivity())
            return true
        }else{
            return false
        }
    }

    /**
     * Mirrors isInterstitialReady for the reward slot, with the retry keyed "video".
     */
    override fun isRewardVideoReady(context: Context): Boolean {
        val result=rewardVideoAd?.isDestroyed?.not()?:false
        if(!result){
            AdLoadTracker.scheduleRetry("video"){
                loadRewardVideo()
            }
        }
        return result
    }

    /**
     * Attaches a fresh RewardInteractionListener before showAd. That listener reports close and
     * reward, then destroys the ad and starts the next load.
     */
    override fun showRewardVideo(context: Context, sceneInfo: SceneInfo): Boolean {
       if(isRewardVideoReady(context)){
           val ad=mAdConfig.getParameter("video")?:return false
           val videoAd=rewardVideoAd?:return false
           videoAd.setInteractionListener(RewardInteractionListener(ad))
           videoAd.showAd(ActivityManager.getNowActivity())
           return true
       }
        return false
    }

    /**
     * Returns true once the container is accepted, even when a load has only just started. In that
     * case the banner appears later from BannerListener.onBannerAdLoaded.
     */
    override fun showBanner(context: Context, viewGroup: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        if(viewGroup==null){
            return false
        }
        val activity = ActivityManager.getNowActivity() ?:return false
        viewGroup.visibility = View.VISIBLE
        val hash=ActivityManager.activityHash(activity)
        // The container is recorded before loading so that the retry in BannerListener and
        // hideBanner can find it by activity hash.
        bannerContainers[hash]=viewGroup
        val adBanner=bannerAds[hash]
        // A live cached banner for this activity is shown again with a new action listener.
        // Otherwise a load is started, and the load's callback shows the banner.
        if(adBanner==null||adBanner.isDestroyed){
            loadBanner(activity,viewGroup)
        }else{
            val ad=mAdConfig.getParameter("banner")
            if(ad!=null){
                bannerAds[hash]?.show(BannerActionListener(ad))
            }
        }
        return true
    }
    /**
     * Reuses one MMAdBanner per activity hash, creating it and calling onCreate on first use. A
     * load is skipped while that loader is still loading, which stops repeated showBanner calls
     * from stacking requests.
     */
    private fun loadBanner(activity: Activity, viewGroup: ViewGroup){
        val ad=mAdConfig.getParameter("banner")?:return
        val hash=ActivityManager.activityHash(activity)
        val bannerAdListener= BannerListener(activity,ad)
        var bannerAd=banners[hash]
        if(bannerAd==null){
            bannerAd = MMAdBanner(activity,ad.adId)
            bannerAd.onCreate()
            banners[hash] = bannerAd
        }
        if(bannerAd.isLoading.not()){
            bannerAd.load(createBannerConfig(activity, ad, viewGroup), bannerAdListener)
            adListener.onAdLoadStart(ad)
        }
    }
    /**
     * A null hash is ignored. The adapter's listener is detached from the loader before the loader
     * and the ad are dropped. Removing the container also disables any pending banner retry for
     * this activity.
     */
    private fun destroyBanner(hash:String?){
        if(hash==null){
            return
        }
        banners[hash]?.mBannerAdListener=null
        banners.remove(hash)
        bannerAds[hash]?.destroy()
        bannerAds.remove(hash)
        bannerContainers.remove(hash)
        Logger.info(platformName,"destroyBanner")
    }
    override fun showNative(context: Context, viewGroup: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        return false
    }

    /**
     * This only hides the container of the current activity. The cached banner ad stays in
     * bannerAds and can be shown again by showBanner.
     */
    override fun hideBanner(context: Context) {
        val activity = ActivityManager.getNowActivity() ?: return
        val hash=ActivityManager.activityHash(activity)
        bannerContainers[hash]?.visibility = View.GONE
    }

    /**
     * The ad is loaded against the home activity rather than the current one, and nothing happens
     * if there is no home activity or no "interstitial_video" config. The loader is created once
     * and reused. A load is requested only when no usable ad is cached.
     */
    private fun loadFullScreenInterstitial(){
        val activity = ActivityManager.getHomeActivity() ?:return
        val ad=mAdConfig.getParameter("interstitial_video")?:return
        val adListener= FullScreenListener(ad)
        if(fullScreenInterstitial==null){
            fullScreenInterstitial = MMAdFullScreenInterstitial(activity, ad.adId).also {
                it.onCreate()
            }
        }
        if(fullScreenAd==null||fullScreenAd?.isDestroyed==true){
            fullScreenInterstitial?.load(createFullScreenConfig(activity, ad), adListener)
            this.adListener.onAdLoadStart(ad)
        }
    }
    /**
     * Detaches the listener, then drops both the loader and the ad, so the next
     * loadFullScreenInterstitial creates a new loader.
     */
    protected fun destroyFullScreenInterstitial() {
        fullScreenInterstitial?.mListener = null
        fullScreenInterstitial = null
        fullScreenAd?.onDestroy()
        fullScreenAd = null
        Logger.info(platformName, "destroyFullInterstitialAd")
    }
    /**
     * Keyed by the home activity's hash. A load runs only if the loader is idle and there is no
     * live ad for that hash. The loader is stored after the check, so a newly created one is kept
     * even when no load is made.
     */
    private fun loadInterstitial(){
        val activity = ActivityManager.getHomeActivity() ?:return
        val ad=mAdConfig.getParameter("interstitial")?:return
        val adListener= InterstitialListener(activity,ad)
        val hash=ActivityManager.activityHash(activity)
        var adInterstitial=interstitials[hash]
        if(adInterstitial==null){
            adInterstitial=MMAdInterstitial(activity,ad.adId)
            adInterstitial.onCreate()
        }
        val interstitialAd=interstitialAds[hash]
        // InterstitialListener.onInsertAdLoaded fills interstitialAds. Once an ad is cached, this
        // condition stops further loads until destroyInterstitial clears the entry.
        if(adInterstitial.isLoading.not()&&(interstitialAd==null||interstitialAd.isDestroyed)){
            adInterstitial.load(createInterstitialConfig(activity, ad), adListener)
            this.adListener.onAdLoadStart(ad)
        }
        interstitials[hash]=adInterstitial
    }
    protected fun destroyInterstitial(hash:String?) {
        if(hash==null){
            return
        }
        interstitials[hash]?.mInsertAdListener = null
        interstitials.remove(hash)
        interstitialAds[hash]?.onDestroy()
        interstitialAds.remove(hash)
        Logger.info(platformName, "destroyInterstitialAd")
    }

    /**
     * Works like loadFullScreenInterstitial but for the single shared reward slot. It loads
     * against the home activity and reuses the loader across calls.
     */
    private fun loadRewardVideo(){
        val activity = ActivityManager.getHomeActivity() ?:return
        val ad=mAdConfig.getParameter("video")?:return
        val adListener= RewardVideoListener(ad)
        if(rewardVideo==null){
            rewardVideo= MMAdRewardVideo(activity,ad.adId).also {
                it.onCreate()
            }
        }
        if(rewardVideoAd==null||rewardVideoAd?.isDestroyed==true){
            rewardVideo?.load(createRewardVideoConfig(activity, ad), adListener)
            this.adListener.onAdLoadStart(ad)
        }
    }
    /**
     * Called only when the activity stack is empty, or internally. Afterwards rewardVideo is null,
     * so the next load builds a new loader.
     */
    protected fun destroyRewardVideo(){
        rewardVideo?.mListener = null
        rewardVideo = null
        rewardVideoAd?.destroy()
        rewardVideoAd = null
        Logger.info(platformName, "destroyFullRewardVideo")
    }

    companion object

    /**
     * Receives the asynchronous init result. After success, preloading starts at once if an
     * activity exists, and otherwise it waits for the next onCreate. On failure only an error is
     * logged, and sdkInitialized stays false, so onCreate never preloads.
     */
    private inner class InitListener: IMediationConfigInitListener {
        override fun onSuccess() {
            Logger.info(platformName,"init onSuccess!")
            // The flag is set before the loads so that an onCreate racing with this callback also
            // sees the SDK as ready.
            sdkInitialized.set(true)
            if (ActivityManager.isStackEmpty()) {} else {
                loadRewardVideo()
                loadInterstitial()
                loadFullScreenInterstitial()
            }
        }
        override fun onFailed(errorCode: Int) {
            Logger.error(platformName, "init onFailed:code=$errorCode")
        }
    }

    /**
     * Handles one full-screen load request. A null ad is reported as a load error, and a non-null
     * ad replaces fullScreenAd, which makes isInterstitialReady true.
     */
    private inner class FullScreenListener(private val parameter: AdConfig.AdParameter): MMAdFullScreenInterstitial.FullScreenInterstitialAdListener{
        override fun onFullScreenInterstitialAdLoadError(error: MMAdError?) {
            this@MiAdapter.adListener.onAdLoadError(parameter,"code:${error?.errorCode},msg:${error?.errorMessage},errorCode:${error?.externalErrorCode}")
        }

        override fun onFullScreenInterstitialAdLoaded(ad: MMFullScreenInterstitialAd?) {
            if(ad==null){
                this@MiAdapter.adListener.onAdLoadError(parameter,"no ad")
            }else{
                fullScreenAd=ad
                this@MiAdapter.adListener.onAdLoad(parameter)
            }
        }
    }
    /**
     * Tracks one show of the full-screen ad. rewarded is cleared on show and set when the video
     * completes, then reported with the close event, so a close before completion reports false.
     */
    private inner class FullScreenInteractionListener(private val parameter: AdConfig.AdParameter): MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener{
        private var rewarded=false
        override fun onAdClicked(ad: MMFullScreenInterstitialAd?) {
            this@MiAdapter.adListener.onAdClick(parameter)
        }

        /**
         * The ad is destroyed and cleared before the new load, because loadFullScreenInterstitial
         * only requests when fullScreenAd is null or destroyed.
         */
        override fun onAdClosed(ad: MMFullScreenInterstitialAd?) {
            fullScreenAd?.onDestroy()
            fullScreenAd=null
            this@MiAdapter.adListener.onAdClosed2(parameter,rewarded)
            loadFullScreenInterstitial()
        }

        override fun onAdRenderFail(ad: MMFullScreenInterstitialAd?, code: Int, message: String?) {
            this@MiAdapter.adListener.onAdRenderFail2(parameter,"code=${code},msg=${message}")
        }

        override fun onAdShown(ad: MMFullScreenInterstitialAd?) {
            this@MiAdapter.adListener.onAdShow(parameter)
            rewarded=false
        }

        override fun onAdVideoComplete(ad: MMFullScreenInterstitialAd?) {
            rewarded=true
            this@MiAdapter.adListener.onAdReward(parameter)
        }

        override fun onAdVideoSkipped(ad: MMFullScreenInterstitialAd?) {
        }
    }

    /**
     * Receives a regular interstitial load. A null or empty list still reports onAdLoad, but
     * stores no ad.
     */
    private inner class InterstitialListener(private val activity: Activity, private val parameter: AdConfig.AdParameter): MMAdInterstitial.InsertAdListener{
        override fun onInsertAdLoadError(error: MMAdError?) {
            this@MiAdapter.adListener.onAdLoadError(parameter,"code:${error?.errorCode},msg:${error?.errorMessage},errorCode:${error?.externalErrorCode}")
        }
        override fun onInsertAdLoaded(list: List<MMInterstitialAd>?) {
            // The first ad is kept for the activity, so the next loadInterstitial sees it.
            list?.firstOrNull()?.let { interstitialAds[ActivityManager.activityHash(activity)] = it }
            this@MiAdapter.adListener.onAdLoad(parameter)
        }
    }
    /**
     * Stores a delivered reward ad into the shared slot, or reports "no ad" when the SDK returns
     * null.
     */
    private inner class RewardVideoListener(private val parameter: AdConfig.AdParameter):MMAdRewardVideo.RewardVideoAdListener {
        override fun onRewardVideoAdLoadError(error: MMAdError?) {
            this@MiAdapter.adListener.onAdLoadError(parameter,"code:${error?.errorCode},msg:${error?.errorMessage},errorCode:${error?.externalErrorCode}")

        }
        override fun onRewardVideoAdLoaded(ad: MMRewardVideoAd?) {
            if(ad==null){
                this@MiAdapter.adListener.onAdLoadError(parameter,"no ad")
            }else{
                rewardVideoAd=ad
                this@MiAdapter.adListener.onAdLoad(parameter)
            }
        }
    }
    /**
     * Tracks one reward show. rewarded turns true on onAdReward, and closing reports it with the
     * close event. Here the close is reported before the ad is destroyed, and the next load
     * follows.
     */
    private inner class RewardInteractionListener(private val parameter: AdConfig.AdParameter): MMRewardVideoAd.RewardVideoAdInteractionListener{
        private var rewarded=false
        override fun onAdClicked(ad: MMRewardVideoAd?) {
            this@MiAdapter.adListener.onAdClick(parameter)
        }

        override fun onAdClosed(ad: MMRewardVideoAd?) {
            this@MiAdapter.adListener.onAdClosed2(parameter,rewarded)
            rewardVideoAd?.destroy()
            rewardVideoAd=null
            loadRewardVideo()
        }

        override fun onAdError(ad: MMRewardVideoAd?, error: MMAdError?) {
            this@MiAdapter.adListener.onAdError2(parameter,"code:${error?.errorCode},msg:${error?.errorMessage},errorCode:${error?.externalErrorCode}")
        }

        /**
         * The reward is forwarded on this SDK reward callback. The video-complete callback does
         * nothing here.
         */
        override fun onAdReward(ad: MMRewardVideoAd?, reward: MMAdReward?) {
            rewarded=true
            this@MiAdapter.adListener.onAdReward(parameter)
        }

        /**
         * Resetting on show means that only a reward granted after this show counts at close.
         */
        override fun onAdShown(ad: MMRewardVideoAd?) {
            this@MiAdapter.adListener.onAdShow(parameter)
            rewarded=false
        }

        override fun onAdVideoComplete(ad: MMRewardVideoAd?) {
        }

        override fun onAdVideoSkipped(ad: MMRewardVideoAd?) {
        }
    }

    /**
     * Bound to the activity the banner was requested for, so results are stored under that
     * activity's hash even if the top activity has changed.
     */
    private inner class BannerListener(private val activity: Activity, private val parameter: AdConfig.AdParameter): MMAdBanner.BannerAdListener{
        override fun onBannerAdLoadError(error: MMAdError?) {
            this@MiAdapter.adListener.onAdLoadError(parameter,"code:${error?.errorCode},msg:${error?.errorMessage}")
            // The retry reloads only if a container is still registered for the activity. After
            // destroyBanner removes it, the retry does nothing.
            AdLoadTracker.scheduleRetry("banner"){
                bannerContainers[ActivityManager.activityHash(activity)]?.let {
                    loadBanner(activity,it)
                }
            }
        }

        /**
         * A null or empty list triggers no callback and no retry. Otherwise the banner is shown
         * right away into the container given to the load config.
         */
        override fun onBannerAdLoaded(list: List<MMBannerAd>?) {
            if (list.isNullOrEmpty()) {

            } else {
                this@MiAdapter.adListener.onAdLoad(parameter)
                val hash=ActivityManager.activityHash(activity)
                val adBanner=v_2.u(list)
                // The new banner replaces the cached one for this activity, which is destroyed.
                bannerAds[hash]?.destroy()
                bannerAds[hash] = adBanner
                adBanner.show(BannerActionListener(parameter))
                // Clears the retry state that the error path builds up under the "banner" key.
                AdLoadTracker.resetRetry("banner")
            }
        }
    }
    /**
     * Maps banner interaction events to bridge events. A dismissal counts as a close with no
     * reward.
     */
    private inner class BannerActionListener(private val parameter: AdConfig.AdParameter): MMBannerAd.AdBannerActionListener {
        override fun onAdClicked() {
            this@MiAdapter.adListener.onAdClick(parameter)
        }
        override fun onAdDismissed() {
            this@MiAdapter.adListener.onAdClosed2(parameter,false)
        }
        override fun onAdRenderFail(errorCode: Int, errorMessage: String?) {
            this@MiAdapter.adListener.onAdError2(parameter,"code:${errorCode},msg:${errorMessage}")
        }
        override fun onAdShow() {
            this@MiAdapter.adListener.onAdShow(parameter)
        }
    }

    /**
     * Sends events to the base class's adCallback(). Each call builds a new AdInfo from the
     * parameter's adId and adType plus platformName "mi", so listeners never share an instance.
     */
    private inner class AdCallbackBridge: AdListener<AdConfig.AdParameter> {
        fun AdConfig.AdParameter.toAdInfo(): AdInfo {
            val adData = AdInfo()
            adData.setCode(this.adId)
            adData.setType(this.adType)
            adData.setPlatform(platformName)
            return adData
        }

        override fun onAdClick(adInfo: AdConfig.AdParameter) {
            adCallback().onAdClick(adInfo.toAdInfo())
        }

        override fun onAdShow(adInfo: AdConfig.AdParameter) {
            adCallback().onAdShow(adInfo.toAdInfo())
        }

        override fun onAdLoadStart(adInfo: AdConfig.AdParameter) {
            adCallback().onAdLoadStart(adInfo.toAdInfo())
        }

        override fun onAdLoad(adInfo: AdConfig.AdParameter) {
            adCallback().onAdLoad(adInfo.toAdInfo())
        }

        override fun onAdLoadError(adInfo: AdConfig.AdParameter, error: String?) {
            adCallback().onAdLoadError(adInfo.toAdInfo(),error)
        }

        override fun onAdError2(adInfo: AdConfig.AdParameter, error: String?) {
            adCallback().onAdError2(adInfo.toAdInfo(),error)
        }

        override fun onAdRenderFail2(adInfo: AdConfig.AdParameter, error: String?) {
            adCallback().onAdRenderFail2(adInfo.toAdInfo(),error)
        }

        override fun onAdClosed2(adInfo: AdConfig.AdParameter, isReward: Boolean) {
            adCallback().onAdClosed2(adInfo.toAdInfo(),isReward)
        }

        override fun onAdReward(adInfo: AdConfig.AdParameter) {
            adCallback().onAdReward(adInfo.toAdInfo())
        }

        override fun onAdRevenuePaid(adInfo: AdConfig.AdParameter) {
            adCallback().onAdLoadStart(adInfo.toAdInfo())
        }

    }
}
