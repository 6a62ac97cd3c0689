package com.selvinor.adeasy.imp

import com.selvinor.adeasy.base.info.config.base.PlatformConfig

interface ADEasyApplicationImp {

    /** The app's own config of a group listed in the adEasyAds meta-data, or null. */
    fun createAdPlatformConfig(group: String): PlatformConfig?

    /** The completed level, compared with the interstitial offset. */
    fun getCompleteLevel(): Int

    /** Runs once, when the SDK's initialisation has finished. */
    fun onInitAfter()
}
