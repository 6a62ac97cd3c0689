package com.selvinor.easy.union.utils

import android.util.Log

/**
 * Info log of the union layer.
 */
object LogUtil {
    private const val TAG = "UnionEasy"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
