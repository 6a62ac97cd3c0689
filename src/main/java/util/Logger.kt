/*
 * Wraps android.util.Log: debug logs under the fixed tag, while d and i log under a tag the caller
 * gives.
 */
package util

import android.util.Log

/** Debug log of the number-match game. */
object Logger {
    private const val TAG = "NumberMatch"

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
