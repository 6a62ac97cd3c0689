/*
 * Loads the union SDK settings from the app's manifest meta-data into one shared instance, and
 * exposes its OPPO, vivo and Mi groups through companion getters. init must run before those
 * getters are read, because until then every field holds an empty string. The unionAppId value is
 * copied into all three groups, while only OPPO receives the type, debug, offline, key and secret
 * entries.
 */
package com.selvinor.easy.union.info

import android.content.Context
import com.selvinor.easy.union.utils.LogUtil
import com.selvinor.easy.union.utils.Tools

class UnionConfig {
    inner class Mi {
        var appId = ""
        var appKey = ""
    }

    inner class Vivo {
        var appId = ""
    }

    inner class Oppo {
        var type = ""
        var isDebug = ""
        var isOffLineGame = ""
        var key = ""
        var secret = ""
        var appId = ""
    }

    var oppo = Oppo()

    var vivo = Vivo()

    var mi = Mi()

    companion object {

        // This is the single hidden instance, and the companion getters hand out its group
        // objects, so a change made through one getter is seen by every caller.
        private val unionConfig = UnionConfig()

        val mi: Mi
            get() = unionConfig.mi

        val oppo: Oppo
            get() = unionConfig.oppo

        val vivo: Vivo
            get() = unionConfig.vivo

        // Each read falls back to its default both when the key is absent and when getAppMetaData
        // returns null, so a missing debug_mode yields "false". Flags are kept as strings.
        fun init(context: Context) {
            val type = Tools.getAppMetaData(context, "app_type", "0")?:"0"
            val debug = Tools.getAppMetaData(context, "debug_mode", "false")?:"false"
            val offline = Tools.getAppMetaData(context, "is_offline_game", "true")?:"true"
            val key = Tools.getAppMetaData(context, "app_key", "")?:""
            val secret = Tools.getAppMetaData(context, "app_secret", "")?:""
            val unionId = Tools.getAppMetaData(context, "unionAppId", "")?:""
            val unionKey = Tools.getAppMetaData(context, "unionAppKey", "")?:""
            LogUtil.i("unionAppId:${unionId}")
            unionConfig.oppo.also {
                it.type = type
                it.isDebug = debug
                it.isOffLineGame = offline
                it.key = key
                it.secret = secret
                it.appId = unionId
            }
            unionConfig.vivo.apply {
                appId = unionId
            }
            unionConfig.mi.apply {
                appId = unionId
                appKey = unionKey
            }
        }
    }
}
