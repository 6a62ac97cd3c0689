package com.selvinor.adeasy.base.utils

import android.util.Log
import com.selvinor.adeasy.base.info.ADInfo

/**
 * A logger of one category (0 lifecycle, 1 calls, 2 ad callbacks, 4 automatic shows, 302 event
 * reports...). It prints only while ADEasyLogUtil.debug is on and its type is not filtered. The
 * detail level sets how much of an ADInfo is printed: 0 nothing, 1 group and type, 2 also the code.
 */
class ADEasyLog private constructor(private val type: Int) {

    companion object {
        private var detailLevel = 1
        private val filterTypes = mutableSetOf<Int>()

        @JvmStatic
        fun create(type: Int): ADEasyLog {
            return ADEasyLog(type)
        }

        @JvmStatic
        fun setDetailLevel(level: Int) {
            detailLevel = level
        }

        @JvmStatic
        fun addFilterType(vararg types: Int) {
            filterTypes.addAll(types.toList())
        }
    }

    fun logInfo(msg: String) {
        print(Log.INFO, null, msg, null, null)
    }

    fun logInfo(tag: String, msg: String) {
        print(Log.INFO, tag, msg, null, null)
    }

    fun logInfo(tag: String, msg: String, adInfo: ADInfo?, extra: Any?) {
        print(Log.INFO, tag, msg, adInfo, extra)
    }

    fun logError(tag: String, msg: String, adInfo: ADInfo?, extra: String?) {
        print(Log.ERROR, tag, msg, adInfo, extra)
    }

    fun logWarning(tag: String, msg: String, adInfo: ADInfo?, extra: String?) {
        print(Log.WARN, tag, msg, adInfo, extra)
    }

    private fun print(priority: Int, tag: String?, msg: String, adInfo: ADInfo?, extra: Any?) {
        if (!ADEasyLogUtil.debug || filterTypes.contains(type)) {
            return
        }
        val text = StringBuilder()
        if (tag != null) text.append('[').append(tag).append(']')
        text.append(msg)
        if (adInfo != null && detailLevel >= 1) {
            text.append(" [").append(adInfo.group).append(',').append(adInfo.type)
            if (detailLevel >= 2) text.append(',').append(adInfo.code)
            text.append(']')
        }
        if (extra != null) text.append(" ").append(extra)
        Log.println(priority, "ADEasy-$type", text.toString())
    }
}
