package com.selvinor.adeasy.inner.config

import android.app.Application
import com.selvinor.adeasy.base.info.config.base.AdConfig

/**
 * Starts the ad config of an initialisation from an empty platform registry.
 */
class ConfigInitializer private constructor() {

    companion object {
        val instance = ConfigInitializer()
    }

    fun init(context: Application) {
        AdConfig.adConfig.appConfigs.clear()
        AdConfig.adConfig.nativeList.clear()
    }
}
