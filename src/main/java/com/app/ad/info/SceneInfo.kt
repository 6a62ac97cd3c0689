/*
 * Describes an ad scene: a scene id that defaults to DEF_SCENE, an optional ad id and a must-be
 * flag, filled in through a chained Builder.
 */
package com.app.ad.info

class SceneInfo {
    companion object{
        const val DEF_SCENE="_default"
    }
    var sceneId = DEF_SCENE
    var adId: String? = null
    var isMustBe = false

    class Builder {
        private val sceneInfo: SceneInfo = SceneInfo()

        fun setSceneId(sceneId: String)= apply {
                sceneInfo.sceneId = sceneId
        }
        fun setAdId(adId: String?)= apply {

                sceneInfo.adId = adId

        }
        fun setMustBe(mustBe: Boolean)= apply {

                sceneInfo.isMustBe = mustBe

        }

        /**
         * Returns the builder's single instance rather than a copy. Setter calls made on the
         * builder after build therefore also change the SceneInfo that was already returned.
         */
        fun build(): SceneInfo {

            return sceneInfo
        }

    }


}
