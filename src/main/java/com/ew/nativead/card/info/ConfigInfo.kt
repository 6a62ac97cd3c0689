/*
 * Holds an ad card configuration: a master switch, timing and display limits, localized title and
 * button text, and a list of ads that can each be localized and classed as video or image. canShow
 * combines the switch, the optional Ctrl device and version filters, and a non-empty ad list. Ctrl
 * and AdInfo are inner classes, so each needs an enclosing ConfigInfo instance, and AdInfo uses
 * that instance's translate method for its own localized text.
 */
package com.ew.nativead.card.info

import android.content.Context
import android.net.Uri
import android.os.Build
import java.util.Locale
import kotlin.math.abs

class ConfigInfo {
    /**
     * 总开关
     */
    var isOpen = false

    /**
     * 根据这个区间进行索引排布,0，开始
     */
    var offset = 3

    /**
     * 自定义广告间隔，秒
     */
    var cdTime = 60

    /**
     * 最大展示次数
     */
    var maxShow = 1

    /**
     * 多语言标题，key为语言， value为标题内容
     */
    var title: MutableMap<String, String>? = mutableMapOf()

    var closeStartDelay: Long = 3000

    /**
     * 多语言按钮文字，key为语言， value为按钮文字
     */
    var button: MutableMap<String, String>? = mutableMapOf()

    /**
     * 广告列表
     */
    var adList: MutableList<AdInfo>? = mutableListOf()

    /**
     * 列表循环次数
     */
    var loopCount = 3

    /**
     * Optional filters; when null, canShow treats the check as passed.
     */
    var ctrl: Ctrl? = null

    val translatedTitle
        get() = translate(title)

    val translatedButton
        get() = translate(button)


    /**
     * Picks the text for the default locale. If the country is CN in any case, it takes the "cn"
     * entry; otherwise it takes the first key whose language equals the device language; otherwise
     * it takes "en". For example, a zh_TW device with keys "en" and "zh" gets the "zh" value, and
     * with keys "en" and "fr" it gets the "en" value. Returns null for a null or empty map.
     */
    private fun translate(map: Map<String, String>?): String? {
        if (map.isNullOrEmpty()) return null
        val curLanguage = Locale.getDefault().language
        val localCountry = Locale.getDefault().country
        if (localCountry.equals("cn", true)) {
            return map["cn"] ?: map["en"]
        }
        map.keys.forEach { key ->
            if (curLanguage == Locale(key).language) {
                return map[key] ?: map["en"]
            }
        }
        return map["en"]
    }

    fun addAdInfo(info: AdInfo) {
        // Stores a fresh AdInfo filled from info, so later field assignments on info don't change
        // the stored entry, though the title and desc maps are shared by reference. Nothing is
        // added when adList is null.
        adList?.add(AdInfo().copy(info))
    }

    fun allAd(): List<AdInfo> {
        // When the list has entries, returns the live list rather than a copy, so changes made by
        // the caller reach this config.
        return if (adList.isNullOrEmpty()) mutableListOf() else adList!!
    }

    /**
     * 是否可以展示
     */
    fun canShow(context: Context): Boolean {
        return isOpen && (ctrl?.check(context) ?: true) && !adList.isNullOrEmpty()
    }

    inner class Ctrl {
        /**
         * 是白名单列表
         */
        var whiteList: MutableMap<String, Array<String>>? = mutableMapOf()

        /**
         * 是黑名单列表
         */
        var blackList: MutableMap<String, Array<String>>? = mutableMapOf()

        /**
         * 当前APP版本需要在这个区间内才能使用
         * appVersion; null (the default, as when the config leaves it out) places no limit
         */
        var appVer: IntArray? = null
        /**
         * 当前系统版本需要在这个区间内才能使用; null places no limit
         */
        var androidVer: IntArray? = null

        /**
         * Returns false when the device's country, brand or model appears in the listed values;
         * unknown keys pass. Brand is compared with Build.BRAND here.
         */
        private fun ctrlCheckBlackMap(key: String, values: Array<String>): Boolean {
            when (key) {
                CTRL_MAP_COUNTRY -> {
                    if (values.contains(Locale.getDefault().country)) {
                        return false
                    }
                }

                CTRL_MAP_BRAND -> {
                    if (values.contains(Build.BRAND)) {
                        return false
                    }
                }

                CTRL_MAP_MODEL -> {
                    if (values.contains(Build.MODEL)) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Returns false when the device value is absent from the listed values; unknown keys pass.
         * Brand is compared with Build.MANUFACTURER here, unlike in the black list.
         */
        private fun ctrlCheckWhiteMap(key: String, values: Array<String>): Boolean {
            when (key) {
                CTRL_MAP_COUNTRY -> {
                    if (!values.contains(Locale.getDefault().country)) {
                        return false
                    }
                }

                CTRL_MAP_BRAND -> {
                    if (!values.contains(Build.MANUFACTURER)) {
                        return false
                    }
                }

                CTRL_MAP_MODEL -> {
                    if (!values.contains(Build.MODEL)) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Every filter must pass: every white-list key must include the device, no black-list key
         * may include it, then the app and Android version ranges are checked. Keys whose value
         * array is null are skipped.
         */
        fun check(context: Context): Boolean {
            run {
                if (!whiteList.isNullOrEmpty()) {
                    for (key in whiteList!!.keys) {
                        val values = whiteList!![key]
                        if (values == null) continue
                        if (!ctrlCheckWhiteMap(key, values)) {
                            return false
                        }
                    }
                }
            }

            run {
                if (!blackList.isNullOrEmpty()) {
                    for (key in blackList!!.keys) {
                        val values = blackList!![key]
                        if (values == null) continue
                        if (!ctrlCheckBlackMap(key, values)) {
                            return false
                        }
                    }
                }
            }

            run {
                if (appVer?.isNotEmpty() == true) {
                    val packageInfo =
                        context.packageManager.getPackageInfo(context.packageName, 0)
                    // If both bounds are non-negative, the version code must lie in [first,
                    // second]; for example, [10, 20] allows 10 through 20. Otherwise the absolute
                    // values mark an excluded range; for example, [-10, -20] hides versions 10
                    // through 20. A non-empty array must hold at least two entries.
                    val first = appVer!![0]
                    val second = appVer!![1]

                    if (first >= 0 && second >= 0) {
                        if (packageInfo.versionCode < first || packageInfo.versionCode > second) return false
                    } else {
                        if (packageInfo.versionCode >= abs(first) && packageInfo.versionCode <= abs(
                                second
                            )
                        ) return false // 负数区间表示在区间内时不展示
                    }
                }
            }

            run {
                if (androidVer?.isNotEmpty() == true) {
                    val first = androidVer!![0]
                    val second = androidVer!![1]

                    val curAV = Build.VERSION.SDK_INT

                    // Same rule on SDK_INT, but using negation instead of abs: [-21, -23] hides
                    // SDK 21 through 23.
                    if (first >= 0 && second >= 0) {
                        if (curAV < first || curAV > second) return false
                    } else {
                        if (curAV >= -first && curAV <= -second) return false // 负数区间表示在区间内时不展示
                    }
                }
            }
            return true
        }
    }


    inner class AdInfo {
        var weight = 1

        var pkg = ""

        var title: MutableMap<String, String> = mutableMapOf()

        var desc: MutableMap<String, String> = mutableMapOf()

        var appId = ""

        var link: String? = ""

        var icon = ""

        var img = ""

        val translatedTitle
            get() = translate(title)

        /**
         * Turns pkg into a raw resource name by replacing dots with underscores, so "a.b.c"
         * becomes "a_b_c"; getIdentifier returns 0 when no such resource exists.
         */
        private fun getResId(context: Context) =
            context.resources.getIdentifier(
                pkg.replace(".", "_"),
                "raw",
                context.packageName
            )

        /**
         * Overwrites this instance's fields from info and returns this; the maps are assigned, not
         * duplicated.
         */
        fun copy(info: AdInfo): AdInfo {
            this.weight = info.weight
            this.pkg = info.pkg
            this.title = info.title
            this.desc = info.desc
            this.appId = info.appId
            this.link = info.link
            this.icon = info.icon
            this.img = info.img
            return this
        }

        /**
         * An ad is a video only when a raw resource matching its pkg is bundled; otherwise it is
         * an image.
         */
        fun getType(context: Context) = if (getResId(context) > 0) TYPE_VIDEO else TYPE_IMAGE

        val translatedDesc get() = translate(desc)

        fun getVideoUri(context: Context): Uri {
            // Builds an android.resource URI from the resource id; it is meaningful only when
            // getType reports a video, since a 0 id points to no resource.
            return Uri.parse("android.resource://" + context.packageName + "/" + getResId(context))
        }
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1

        const val CTRL_MAP_COUNTRY = "country"
        const val CTRL_MAP_BRAND = "brand"
        const val CTRL_MAP_MODEL = "model"

        @JvmField
        val VIDEO_PCK = arrayOf("com.find.out.hidden.objects", "com.mind.quiz.brain.find")
    }
}
