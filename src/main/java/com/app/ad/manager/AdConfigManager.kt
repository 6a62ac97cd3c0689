/*
 * Loads ad network settings from a JSON file in the app's assets and exposes the parsed result
 * through config. The nested Config holds one optional section per network, and a section absent
 * from the JSON stays null.
 */
package com.app.ad.manager

import android.content.Context
import androidx.annotation.Keep
import com.app.ad.config.AdTimingAdConfig
import com.app.ad.config.GroMoreAdConfig
import com.app.ad.config.M233AdConfig
import com.app.ad.config.MaxAdConfig
import com.app.ad.config.MiAdConfig
import com.app.ad.config.OppoAdConfig
import com.app.ad.config.VivoAdConfig
import java.io.IOException
import kotlin.jvm.JvmStatic
import n6.GsonUtil
import n6.Logger
import n6.StreamUtil

/**
 * 广告相关配置
 */
object AdConfigManager {

    @JvmStatic
    var config: Config? = null
        private set

    @JvmStatic
    fun loadConfig(context: Context) {
        // A missing or unreadable asset returns early and leaves config as it was.
        val json = try {
            val inputStream = context.assets.open("weltalia_ad_config.json")
            StreamUtil.readString(inputStream)
        } catch (e: IOException) {
            // fail! no assets
            return
        }
        try {
            // Text that does not start with '{' is ignored, so config keeps its previous value.
            if (json!=null && json.startsWith("{")) {
                config = GsonUtil.gson().fromJson(json, Config::class.java)
            }
        } catch (e: Exception) {
            // format error!
            Logger.e("From Json Fail: 'weltalia_ad_config.json'", e)
        }
    }

    @Keep
    class Config {


        var adTiming: AdTimingAdConfig? = null
            private set

        /** 小米 */
        var mi: MiAdConfig? = null

        /** 聚合 */
        var groMore: GroMoreAdConfig? = null
            private set

        /** AppLovin - Max */
        var max: MaxAdConfig? = null
            private set

        /** Vivo 广告 */
        var vivo: VivoAdConfig? = null
            private set

        /** Oppo 广告 */
        var oppo: OppoAdConfig? = null
            private set

        /** 233乐园 广告 */
        var m233: M233AdConfig? = null
            private set

    }

}
