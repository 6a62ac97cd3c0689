/*
 * Loads per-channel settings for Mi, Oppo, Vivo and 4399 from the union_config.json asset into one
 * process-wide instance. The companion getters give read-only access to that instance. init parses
 * the file with org.json and turns each channel's sub-object into a temporary object through
 * GsonUtil. It then copies that object's fields into the shared instance. Until init runs, and for
 * any channel missing from the file, the getters return the class defaults.
 */
package com.app.union.core

import android.content.Context
import util.GsonUtil
import util.IoUtil
import org.json.JSONObject

class UnionConfig {
    var oppo: Oppo = Oppo()
    var vivo: Vivo = Vivo()
    var mi: Mi = Mi()
    var m4399: M4399 = M4399()

    companion object {
        // Single shared instance; init changes its nested objects in place and never replaces
        // them.
        private val unionConfig = UnionConfig()

        // Each getter returns the live nested object, so a reference taken before init still sees
        // values copied in later.
        val oppo: Oppo get() = unionConfig.oppo
        val vivo: Vivo get() = unionConfig.vivo
        val mi: Mi get() = unionConfig.mi
        val m4399: M4399 get() = unionConfig.m4399

        fun init(app: Context) {
            // Any exception, such as a missing asset or malformed JSON, is swallowed. Channels
            // copied before the failure keep their new values, and the rest keep their defaults.
            try {
                val inputStream = app.assets.open("union_config.json")
                val json = inputStream.use { IoUtil.readString(it) }
                // Nothing is parsed when readString yields null.
                if (json != null) {
                    val jsonObject = JSONObject(json)
                    // optJSONObject returns null when the key is absent or is not an object, so
                    // that channel is skipped. For example, a file with no "vivo" key leaves
                    // vivo.appId as "" and vivo.isAutoLogin as true.
                    val miObject = jsonObject.optJSONObject("mi")
                    if (miObject != null) {
                        val config: Mi? = GsonUtil.getInstance().fromJson(miObject.toString(), Mi::class.java)
                        if (config != null) {
                            // Only these three fields are copied; each channel below repeats this
                            // pattern with its own fields.
                            unionConfig.mi.appKey = config.appKey
                            unionConfig.mi.appId = config.appId
                            unionConfig.mi.isAutoLogin = config.isAutoLogin
                        }
                    }
                    val oppoObject = jsonObject.optJSONObject("oppo")
                    if (oppoObject != null) {
                        val config: Oppo? = GsonUtil.getInstance().fromJson(oppoObject.toString(), Oppo::class.java)
                        if (config != null) {
                            unionConfig.oppo.appId = config.appId
                            unionConfig.oppo.isDebug = config.isDebug
                            unionConfig.oppo.key = config.key
                            unionConfig.oppo.secret = config.secret
                            unionConfig.oppo.type = config.type
                            unionConfig.oppo.isOfflineGame = config.isOfflineGame
                            unionConfig.oppo.isAutoLogin = config.isAutoLogin
                        }
                    }
                    val vivoObject = jsonObject.optJSONObject("vivo")
                    if (vivoObject != null) {
                        val config: Vivo? = GsonUtil.getInstance().fromJson(vivoObject.toString(), Vivo::class.java)
                        if (config != null) {
                            unionConfig.vivo.appId = config.appId
                            unionConfig.vivo.isAutoLogin = config.isAutoLogin
                        }
                    }
                    val m4399Object = jsonObject.optJSONObject("m4399")
                    if (m4399Object != null) {
                        val config: M4399? = GsonUtil.getInstance().fromJson(m4399Object.toString(), M4399::class.java)
                        if (config != null) {
                            unionConfig.m4399.appId = config.appId
                            unionConfig.m4399.isAutoLogin = config.isAutoLogin
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * These holder classes serve both as deserialization targets and as the live config.
     */
    class Mi {
        var appKey: String = ""
        var appId: String = ""
        var isAutoLogin: Boolean = true
    }

    class Oppo {
        var isDebug: Boolean = false
        var type: String = ""
        var key: String = ""
        var secret: String = ""
        var appId: String = ""
        var isOfflineGame: Boolean = true
        var isAutoLogin: Boolean = true
    }

    class Vivo {
        var appId: String = ""
        var isAutoLogin: Boolean = true
    }

    class M4399 {
        var appId: String = ""
        var isAutoLogin: Boolean = true
    }
}
