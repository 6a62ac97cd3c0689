/*
 * Holds an optional list of ad unit ids used at initialization; null means none were given. The
 * setter returns this config so calls can be chained.
 */
package com.app.ad.config

import com.app.ad.info.AdConfig

class MaxAdConfig : AdConfig() {
    var initializationAdUnitIds: List<String>? = null
        private set

    fun setInitializationAdUnitIds(array: List<String>?) = apply {
        this.initializationAdUnitIds = array
    }

}
