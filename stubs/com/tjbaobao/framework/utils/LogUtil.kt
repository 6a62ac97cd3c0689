// Stand-in for com.tjbaobao.framework.utils.LogUtil (framework not available): logs caught errors.
package com.tjbaobao.framework.utils

import android.util.Log

object LogUtil {
    private const val TAG = "TJFramework"

    @JvmStatic
    fun exception(e: Throwable) {
        Log.e(TAG, e.toString(), e)
    }
}
