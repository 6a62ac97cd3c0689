/*
 * Carries an app id, an app name, an automatic permission query flag and an optional custom local
 * config, set through setters that return the same instance so calls can be chained. appName falls
 * back to ScreenUtil.defaultAppName() whenever no name was set, and that fallback is evaluated on
 * each read.
 */
package com.app.ad.config

import com.app.ad.info.AdConfig
import util.ScreenUtil

class GroMoreAdConfig : AdConfig {
    var appId = ""
        private set
    private var appNameOrNull: String? = null
    val appName: String
        get() = appNameOrNull ?: (ScreenUtil.defaultAppName())

    private var autoQueryPermissionFlag: Boolean = false
    val isAutoQueryPermission: Boolean
        get() = autoQueryPermissionFlag

    private var customLocalConfigValue: String? = null
     val customLocalConfig: String?
        get() = customLocalConfigValue

    /**
     * Leaves appId as an empty string.
     */
    constructor()

    constructor(appId: String) {
        this.appId = appId
    }


    fun setAppName(name: String): GroMoreAdConfig {
        appNameOrNull = name
        return this
    }

    fun setAutoQueryPermission(autoQueryPermission: Boolean): GroMoreAdConfig {
        autoQueryPermissionFlag = autoQueryPermission
        return this
    }

    fun setCustomLocalConfig(config: String?): GroMoreAdConfig {
        customLocalConfigValue = config
        return this
    }
}
