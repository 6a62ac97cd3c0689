/*
 * Holds an app key for an AdConfig; the no-argument constructor leaves it empty.
 */
package com.app.ad.config

import com.app.ad.info.AdConfig

class AdTimingAdConfig : AdConfig {
    val appKey: String

    constructor() {
        this.appKey = ""
    }

    constructor(appKey: String) {
        this.appKey = appKey
    }


}
