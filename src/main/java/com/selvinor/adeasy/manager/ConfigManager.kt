package com.selvinor.adeasy.manager

import com.selvinor.adeasy.base.info.config.base.AdConfig

/**
 * The app's handle on the SDK's ad config.
 */
class ConfigManager(val adConfig: AdConfig)
