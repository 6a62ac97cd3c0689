/*
 * Holds the SDK-wide debug switch; the plain log lines below print under one fixed tag only while
 * it is on.
 */
package com.selvinor.adeasy.base.utils

import android.util.Log

/**
 * The SDK's global log switch and plain log lines.
 */
object ADEasyLogUtil {

    private const val TAG = "ADEasy"

    /**
     * ADEasyLog's category loggers check this flag too, so turning it off silences them as well.
     */
    var debug: Boolean = false
    var VERSION_NAME: String = ""

    fun i(msg: String) {
        if (debug) {
            Log.i(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (debug) {
            Log.e(TAG, msg)
        }
    }

    fun exception(e: Exception) {
        if (debug) {
            Log.e(TAG, "exception", e)
        }
    }
}
