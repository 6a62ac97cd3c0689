package com.app.ad.info

class SceneInfo {
    companion object{
        const val DEF_SCENE="_default"
    }
    /**
     * Scenes without an explicit id share DEF_SCENE.
     */
    var sceneId = DEF_SCENE
    var adId: String? = null
    var isMustBe = false

    /**
     * One instance is filled in place. build returns that same object every time, so later setter
     * calls change what was already built.
     */
    class Builder {
        private val sceneInfo: SceneInfo = SceneInfo()

        fun setSceneId(string: String)= apply {
                sceneInfo.sceneId = string
        }
        fun setAdId(string: String?)= apply {

                sceneInfo.adId = string

        }
        fun setMustBe(z: Boolean)= apply {

                sceneInfo.isMustBe = z

        }

        fun build(): SceneInfo {

            return sceneInfo
        }

    }


}
