package com.selvinor.adeasy.base.info.config.base

import com.selvinor.adeasy.base.info.config.ByteDanceConfig
import com.selvinor.adeasy.base.info.config.MIConfig

/**
 * Process-wide ad runtime config: the registered platform per group, the native list and the
 * control sections for automatic interstitials, banners, splashes and natives. The control
 * sections are also the types of the online config's sections (OLConfig).
 */
class AdConfig {

    companion object {
        val adConfig = AdConfig()

        @JvmStatic
        fun createByteDance(appId: String): ByteDanceConfig {
            val config = ByteDanceConfig()
            config.appId = appId
            return config
        }
    }

    /** Registered platforms in registration order, one per group. */
    val appConfigs = linkedMapOf<String, PlatformConfig>()
    val nativeList = mutableListOf<AdNative>()

    var insCtrl = InsCtrl()
    var videoCtrl = VideoCtrl()
    var bannerCtrl = BannerCtrl()
    var splashCtrl = SplashCtrl()
    var userOpt = UserOpt()
    var baseCtrl = BaseCtrl()
    var nativeCtrl = NativeCtrl()

    var channel: String = "Order"
    var debug: Boolean = false
    val isDebug: Boolean
        get() = debug

    fun putAppConfig(group: String, config: PlatformConfig) {
        appConfigs[group] = config
    }

    fun getAppConfig(group: String): PlatformConfig? {
        return appConfigs[group]
    }

    /**
     * The registered "mi" platform, or an empty MI config when none is registered.
     */
    fun toMIConfig(): MIConfig {
        return getAppConfig("mi") as? MIConfig ?: MIConfig()
    }

    /**
     * Automatic interstitials: intTime is the minimum gap in ms since the last one, intStep the
     * number of attempts skipped between two, offset the completed level from which they start.
     */
    class InsCtrl {
        var autoShow: Boolean = false
        var intTime: Long = 30000
        var intStep: Int = 0
        var offset: Int = 0
    }

    class BannerCtrl {
        var autoShow: Boolean = false
    }

    class BaseCtrl {
        /** With merging on, "ins_video" slots also serve interstitial requests. */
        var isMergeInterstitial: Boolean = false
    }

    class VideoCtrl

    class SplashCtrl

    class UserOpt

    class NativeCtrl
}
