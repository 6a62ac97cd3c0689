/*
 * Carries a media id, an app description and an app name, with setters that return the same
 * instance so calls can be chained. Until they are set, appDesc reads as four spaces and appName
 * falls back to ScreenUtil.defaultAppName().
 */
package com.app.ad.config

import com.app.ad.info.AdConfig
import util.ScreenUtil

class VivoAdConfig : AdConfig {
    val mediaId: String
    private var appDescOrNull: String? = null
    val appDesc: String
        get() = appDescOrNull ?: "    "

    private var appNameOrNull: String? = null
    val appName: String
        get() = appNameOrNull ?: (ScreenUtil.defaultAppName())

    constructor() {
        this.mediaId = ""
    }

    /**
     * The argument named appId is stored as mediaId.
     */
    constructor(appId: String) {
        this.mediaId = appId
    }

    fun setAppDesc(desc: String): VivoAdConfig {
        appDescOrNull = desc
        return this
    }

    fun setAppName(name: String): VivoAdConfig {
        appNameOrNull = name
        return this
    }
}
