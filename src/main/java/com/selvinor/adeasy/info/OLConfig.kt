/*
 * Converts the parsed online config into the SDK's own objects. Platforms become PlatformConfigs,
 * natives become AdNatives and free parameters become OLParameters. The platforms and natives go
 * to callbacks one at a time, and the parameters come back as a new map. Each Code becomes an
 * AdParameter through toParameter.
 */
package com.selvinor.adeasy.info

import android.content.Context
import com.selvinor.adeasy.base.info.config.ByteDanceConfig
import com.selvinor.adeasy.base.info.config.MIConfig
import com.selvinor.adeasy.base.info.config.OPPOConfig
import com.selvinor.adeasy.base.info.config.VIVOConfig
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdNative
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.utils.ADEasyLogUtil

/**
 * The online config, as served (decrypted) by the config server and read with Gson:
 * platforms with their codes, natives, the control sections and the free parameters.
 */
class OLConfig {

    var platforms: List<Platform>? = null
    var natives: List<Native>? = null
    var insCtrl: AdConfig.InsCtrl? = null
    var videoCtrl: AdConfig.VideoCtrl? = null
    var bannerCtrl: AdConfig.BannerCtrl? = null
    var splashCtrl: AdConfig.SplashCtrl? = null
    var userOpt: AdConfig.UserOpt? = null
    var baseCtrl: AdConfig.BaseCtrl? = null
    var nativeCtrl: AdConfig.NativeCtrl? = null
    var parameters: Map<String, String?>? = null

    class Platform {
        var group: String? = null
        var appId: String? = null
        /**
         * Defaults to 1, the neutral factor in AdManager's pick by platform weight times slot
         * weight.
         */
        var weight: Int = 1
        var codes: List<Code>? = null
    }

    class Native {
        var name: String? = null
        var tag: String? = null
        var weight: Int = 1
        var codes: List<Code>? = null
    }

    class Code {
        var group: String? = null
        var code: String? = null
        var type: String? = null
        var weight: Int = 1

        /**
         * A code with no group of its own takes defGroup, and a missing code or type becomes an
         * empty string. For example, Code(group=null, code="123", type="video") under platform
         * "mi" becomes the AdParameter mi, 123, video, weight 1.
         */
        fun toParameter(defGroup: String): AdParameter {
            val parameter = AdParameter()
            parameter.setGroup(group ?: defGroup)
            parameter.setCode(code ?: "")
            parameter.setType(type ?: "")
            parameter.setWeight(weight)
            return parameter
        }
    }

    /**
     * Builds the config of each served platform whose group has a config class; the callback
     * decides whether it is registered.
     */
    fun toADConfig(context: Context, function: (PlatformConfig) -> Unit) {
        // Platforms with no group are skipped. Only the groups mi, byteDance, oppo and vivo get a
        // config; any other group is logged and skipped.
        platforms?.forEach { platform ->
            val group = platform.group ?: return@forEach
            val appId = platform.appId ?: ""
            // For vivo the served appId is stored in mediaID instead of appId.
            val config: PlatformConfig = when (group) {
                "mi" -> MIConfig().also { it.appId = appId }
                "byteDance" -> ByteDanceConfig().also { it.appId = appId }
                "oppo" -> OPPOConfig().also { it.appId = appId }
                "vivo" -> VIVOConfig().also { it.mediaID = appId }
                else -> {
                    ADEasyLogUtil.e("[OLConfig] no config class for group:$group")
                    return@forEach
                }
            }
            // Group, weight and codes are all set before the callback runs, so the callback
            // receives a complete config.
            config.setGroup(group)
            config.setWeight(platform.weight)
            platform.codes?.forEach { config.addParameter(it.toParameter(group)) }
            function.invoke(config)
        }
    }

    fun toNativeList(context: Context, function: (AdNative) -> Unit) {
        natives?.forEach { native ->
            val adNative = AdNative()
            adNative.setName(native.name)
            native.tag?.let { adNative.setTag(it) }
            adNative.setWeight(native.weight)
            // Native codes get an empty default group, so a code without its own group keeps an
            // empty group.
            native.codes?.forEach { adNative.addParameter(it.toParameter("")) }
            function.invoke(adNative)
        }
    }

    fun toParameterMap(context: Context): Map<String, OLParameter> {
        val map = mutableMapOf<String, OLParameter>()
        // Keys are copied as served. A null value still creates an entry, and its typed reads then
        // return the caller's default.
        parameters?.forEach { (key, value) -> map[key] = OLParameter(value) }
        return map
    }
}
