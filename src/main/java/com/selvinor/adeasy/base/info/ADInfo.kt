package com.selvinor.adeasy.base.info

import com.selvinor.adeasy.base.info.config.base.AdParameter

/**
 * One ad slot as reported to the app: its platform group, its type ("video", "ins", "ins_video",
 * "banner", "splash") and its code.
 */
class ADInfo(val group: String, val type: String, val code: String?) {

    constructor(parameter: AdParameter) : this(parameter.group, parameter.type, parameter.code)

    companion object {
        /** Every group key that PlatformConfig.Companion knows. */
        @JvmStatic
        fun allGroup(): List<String> {
            return listOf("adMob", "dangBei", "oneWay", "facebook", "byteDance", "gdt", "mi", "baidu", "vivo",
                    "omSdk", "unity", "yomob", "oppo", "mintegral", "mintegral_gp")
        }
    }
}
