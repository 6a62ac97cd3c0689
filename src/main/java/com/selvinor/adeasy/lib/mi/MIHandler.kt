/*
 * Adapts the shared ad handler contract to the Mimo SDK by creating SDK ad objects, forwarding
 * their callbacks to the inherited listener and tracking whether each slot has a loaded ad.
 * onCreate builds one reward video or interstitial object and one load listener per configured
 * parameter code, both keyed by that code. onLoadAd and onShowAd look them up by the parameter's
 * type and code, and onHasAd reads the hasAd flag that the load listeners set on success. Banner
 * and splash each keep a single object instead of a map. The companion's init starts the SDK from
 * the same lazily built config that onCreate reads.
 */
package com.selvinor.adeasy.lib.mi

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.miui.zeus.mimo.sdk.BannerAd
import com.miui.zeus.mimo.sdk.InterstitialAd
import com.miui.zeus.mimo.sdk.MimoSdk
import com.miui.zeus.mimo.sdk.RewardVideoAd
import com.miui.zeus.mimo.sdk.SplashAd
import com.selvinor.adeasy.base.handler.BaseAdHandler
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

class MIHandler : BaseAdHandler() {

  private var bannerAd: BannerAd? = null
  private var bannerLoadListener: BannerLoadListener? = null
  private var splashAd: SplashAd? = null

  /**
   * Entries are added only in onCreate, so loading or showing a code that was not configured for
   * that type does nothing.
   */
  private val rewardVideoAds = mutableMapOf<String, RewardVideoAd>()
  private val interstitialAds = mutableMapOf<String, InterstitialAd>()

  private val interstitialLoadListeners = mutableMapOf<String, InterstitialAdLoadListener>()
  private val rewardVideoLoadListeners = mutableMapOf<String, RewardVideoLoadListener>()


  override fun getConfig(): PlatformConfig {
    return configLazy.value
  }

  override fun onCreate(activity: Activity, listener: ADHandlerListener) {
    super.onCreate(activity, listener)

    // While the map is filled, a later onCreate keeps the objects bound to the earlier activity.
    // onDestroy clears the ad maps but not the listener maps, so the next onCreate replaces the
    // listeners for the same codes.
    if (rewardVideoAds.isEmpty()) {
      configLazy.value.parameterValues("video").forEach { parameter ->
        rewardVideoLoadListeners[parameter.code] = RewardVideoLoadListener(parameter)
        rewardVideoAds[parameter.code] = RewardVideoAd(activity)
      }
    }

    if (interstitialAds.isEmpty()) {
      val decorView = activity.window.decorView
      // If the decor view is not a ViewGroup, no interstitials are created and their loads and
      // shows do nothing. The empty map lets the next onCreate try again.
      if (decorView is ViewGroup) {
        configLazy.value.parameterValues("ins", "ins_video").forEach { parameter ->
          interstitialLoadListeners[parameter.code] = InterstitialAdLoadListener(parameter)
          interstitialAds[parameter.code] = InterstitialAd(activity)
        }
      }
    }

  }

  override fun onInitActivity(activity: Activity) {

  }

  /**
   * Destroying the previous splash first keeps a single splash alive. loadAndShow loads and
   * displays in one step, and its events go through SplashAdListener.
   */
  override fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    splashAd?.destroy()
    splashAd = SplashAd(activity)
    splashAd?.loadAndShow(parent, parameter.code, SplashAdListener(parameter))
  }

  override fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    // This must run before the first obtainBannerAd, because the load there uses the non-null
    // assertion on this listener.
    bannerLoadListener = BannerLoadListener(parameter)
    obtainBannerAd(activity, parameter)
  }

  override fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter) {
    obtainBannerAd(activity, parameter).showAd(parent, BannerInteractionListener(parameter))
  }

  override fun onHideBanner() {
    bannerAd?.destroy()
    bannerAd = null
  }

  /**
   * Creates and starts loading the banner only when none exists, and returns that same object on
   * later calls whatever parameter is passed. The code therefore matters only on the first call
   * after a hide or destroy.
   */
  fun obtainBannerAd(activity: Activity, parameter: AdParameter): BannerAd {
    if (bannerAd == null) {
      bannerAd = BannerAd(activity)
      bannerAd?.loadAd(parameter.code, bannerLoadListener!!)
    }
    return bannerAd!!
  }

  /**
   * A load starts only when both the listener and the ad object exist for the code. Banner and
   * splash types fall through and are ignored here.
   */
  override fun onLoadAd(activity: Activity, parameter: AdParameter) {
    when (parameter.type) {
      "video" -> {
        val listener = rewardVideoLoadListeners[parameter.code]
        if (listener != null) {
          rewardVideoAds[parameter.code]?.loadAd(parameter.code, listener)
        }

      }
      "ins", "ins_video" -> {
        val listener = interstitialLoadListeners[parameter.code]
        if (listener != null) {
          interstitialAds[parameter.code]?.loadAd(parameter.code, listener)
        }
      }
    }

  }

  /**
   * Clearing hasAd right after show makes onHasAd report false for this code until the next
   * successful load.
   */
  override fun onShowAd(activity: Activity, parameter: AdParameter) {

    when (parameter.type) {
      "video" -> {
        rewardVideoAds[parameter.code]?.showAd(RewardVideoInteractionListener(parameter))
        val loadListener = rewardVideoLoadListeners[parameter.code]
        if (loadListener != null) loadListener.hasAd = false


      }
      "ins", "ins_video" -> {
        interstitialAds[parameter.code]?.show(InterstitialAdInteractionListener(parameter))
        val loadListener = interstitialLoadListeners[parameter.code]
        if (loadListener != null) loadListener.hasAd = false
      }
    }

  }


  /**
   * Example: after a video code's load succeeds this returns true, and after onShowAd for that
   * code it returns false. The banner case ignores the code because there is a single banner
   * listener. Splash and any other type return false.
   */
  override fun onHasAd(parameter: AdParameter): Boolean {
    return when (parameter.type) {
      "banner" -> {
        bannerLoadListener?.hasAd ?: false
      }
      "video" -> {
        rewardVideoLoadListeners[parameter.code]?.hasAd ?: false
      }
      "ins", "ins_video" -> {
        interstitialLoadListeners[parameter.code]?.hasAd ?: false
      }
      else -> false
    }
  }

  /**
   * Reward videos are recycled and interstitials destroyed before their maps are emptied, so no
   * SDK object stays reachable after destroy.
   */
  override fun onDestroy(activity: Activity) {
    super.onDestroy(activity)
    rewardVideoAds.forEach {
      it.value.recycle()
    }
    interstitialAds.forEach {
      it.value.destroy()
    }
    rewardVideoAds.clear()
    interstitialAds.clear()

    bannerAd?.destroy()
    bannerAd = null
    splashAd?.destroy()
    splashAd = null

  }

  inner class BannerInteractionListener(private val parameter: AdParameter) : BannerAd.BannerInteractionListener {

    override fun onAdShow() {
      listener.onAdShow(parameter)
    }

    override fun onAdClick() {
      listener.onAdClick(parameter)
    }

    override fun onAdDismiss() {
      listener.onAdClose(parameter, false)
    }

    override fun onRenderSuccess() {
    }

    override fun onRenderFail(code: Int, message: String?) {
      listener.onAdError(parameter, "code:$code,msg:$message")
    }
  }


  /**
   * hasAd is only ever set to true here. It returns to false only when onCreateBanner replaces
   * this listener with a new one.
   */
  inner class BannerLoadListener(private val parameter: AdParameter) : BannerAd.BannerLoadListener {
    var hasAd = false

    override fun onBannerAdLoadSuccess() {
      hasAd = true
      listener.onAdLoad(parameter)
    }

    override fun onAdLoadFailed(code: Int, message: String?) {
      listener.onAdLoadFail(parameter, "code:$code,msg:$message")
    }
  }

  inner class InterstitialAdLoadListener(private val parameter: AdParameter) : InterstitialAd.InterstitialAdLoadListener {
    var hasAd = false
    override fun onAdLoadSuccess() {
      hasAd = true
      listener.onAdLoad(parameter)
    }

    override fun onAdLoadFailed(code: Int, message: String?) {
      listener.onAdLoadFail(parameter, "code:$code,msg:$message")
    }

  }

  /**
   * Clearing hasAd again when the ad appears keeps readiness false even if the show was triggered
   * outside onShowAd.
   */
  inner class InterstitialAdInteractionListener(private val parameter: AdParameter) : InterstitialAd.InterstitialAdInteractionListener {
    override fun onAdShow() {
      listener.onAdShow(parameter)
      val loadListener = interstitialLoadListeners[parameter.code]
      if (loadListener != null) loadListener.hasAd = false
    }

    override fun onAdClick() {
      listener.onAdClick(parameter)
    }

    override fun onAdClosed() {
      listener.onAdClose(parameter, false)
    }

    override fun onRenderFail(code: Int, message: String?) {
      listener.onAdError(parameter, "code:$code,msg:$message")
    }

  }

  /**
   * Trace: present, then complete, then dismiss reports onAdClose(parameter, true). Present, then
   * dismiss reports false, because onAdPresent resets the flag for each showing.
   */
  inner class RewardVideoInteractionListener(private val parameter: AdParameter) : RewardVideoAd.RewardVideoInteractionListener {
    /**
     * Whether the video played to the end; it is reported as the reward flag on dismiss.
     */
    var rewarded = false

    override fun onVideoStart() {

    }

    override fun onVideoPause() {
    }

    override fun onVideoComplete() {
      rewarded = true
    }

    override fun onAdClick() {
      listener.onAdClick(parameter)
    }

    override fun onAdPresent() {
      listener.onAdShow(parameter)
      rewarded = false
    }

    override fun onAdDismissed() {
      listener.onAdClose(parameter, rewarded)
    }

    /**
     * The SDK gives only a message here, so it is passed on without the code prefix the other
     * listeners add.
     */
    override fun onAdFailed(message: String?) {
      listener.onAdError(parameter, message)
    }

    override fun onPicAdEnd() {
    }

  }

  /**
   * This is the only load listener that resets hasAd on failure, so a failed reload makes the
   * video code report not ready.
   */
  inner class RewardVideoLoadListener(private val parameter: AdParameter) : RewardVideoAd.RewardVideoLoadListener {
    var hasAd = false
    override fun onAdLoadSuccess() {
      hasAd = true
      listener.onAdLoad(parameter)
    }

    override fun onAdLoadFailed(code: Int, message: String?) {
      hasAd = false
      listener.onAdLoadFail(parameter, "code:$code,msg:$message")
    }

  }

  /**
   * There is no readiness flag for splash, because loading and showing happen together in
   * onShowSplash.
   */
  inner class SplashAdListener(private val parameter: AdParameter) : com.miui.zeus.mimo.sdk.SplashAd.SplashAdListener {

    override fun onAdLoaded() {
      listener.onAdLoad(parameter)
    }

    override fun onAdShow() {
      listener.onAdShow(parameter)
    }

    override fun onAdDismissed() {
      listener.onAdClose(parameter, false)
    }

    override fun onAdClick() {
      listener.onAdClick(parameter)
    }

    override fun onAdLoadFailed(code: Int, message: String?) {
      listener.onAdLoadFail(parameter, "code:$code,msg:$message")
    }

    override fun onAdRenderFailed() {
      listener.onAdError(parameter, "adRenderFailed")
    }

  }

  companion object {
    /**
     * The config is built on first access and then shared by every handler instance and by init.
     */
    private val configLazy = lazy {
      adConfig.toMIConfig()
    }

    /**
     * Passes the config's app id to the SDK and sets both debug and staging mode from the single
     * isDebug flag.
     */
    @JvmStatic
    fun init(context: Application) {

      MimoSdk.init(context, configLazy.value.appId)
      MimoSdk.setDebugOn(adConfig.isDebug);
      MimoSdk.setStagingOn(adConfig.isDebug);

    }
  }

}
