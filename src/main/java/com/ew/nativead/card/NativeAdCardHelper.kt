/*
 * Gives callers one public entry point to the dialog's companion functions. show forces a display
 * past the limits, while showOnResume applies offset, cooldown and cap and tags events "auto".
 */
package com.ew.nativead.card

import android.content.Context

object NativeAdCardHelper {

    @JvmStatic
    fun initConfig(config: String?) {
        NativeAdCardDialog.initConfig(config)
    }

    @JvmStatic
    fun setLogcat(isOpen: Boolean) {
        NativeAdCardDialog.setLogcat(isOpen)
    }

    @JvmStatic
    fun hasAd(context: Context): Boolean {
        return NativeAdCardDialog.hasAd(context)
    }

    @JvmStatic
    fun show(context: Context, tag: String? = null) = run {
        NativeAdCardDialog.show(context, tag = tag, ignoreLimit = true, offset = 0)
    }

    @JvmStatic
    fun showOnResume(
        context: Context,
        offset: Int
    ) = run {
        NativeAdCardDialog.show(
            context, ignoreLimit = false, offset = offset, tag = "auto"
        )
    }
}
