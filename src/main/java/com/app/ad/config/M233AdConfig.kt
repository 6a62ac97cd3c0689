/*
 * Holds an app id for an AdConfig; the no-argument constructor leaves it empty.
 */
package com.app.ad.config

import com.app.ad.info.AdConfig

class M233AdConfig : AdConfig {
    val appId: String

    constructor() {
        this.appId = ""
    }

    constructor(appId: String) {
        this.appId = appId
    }


}
