/*
 * Keeps scene info and an optional listener reachable in a static map under a string key, from
 * create until destroy.
 */
package com.app.ad.manager

import com.app.ad.info.AdInfo
import com.app.ad.info.SceneInfo
import kotlin.jvm.JvmStatic
import ads.AdListener

class TempLifeContainer private constructor(
    val mSceneInfo: SceneInfo,
    val mListener: AdListener<AdInfo>?,
) {

    companion object {
        private val containers: MutableMap<String, TempLifeContainer> = LinkedHashMap()

        @JvmStatic
        fun create(key: String, mSceneInfo: SceneInfo, mListener: AdListener<AdInfo>? = null): TempLifeContainer {
            // Calling create again with the same key replaces the earlier container.
            return TempLifeContainer(mSceneInfo, mListener).also { containers[key] = it }
        }

        @JvmStatic
        fun destroy(key: String): Unit {
            containers.remove(key)
        }

        /**
         * Returns null for a key that was never created or has already been destroyed.
         */
        fun get(key: String): TempLifeContainer? {
            return containers.get(key)
        }
    }

}
