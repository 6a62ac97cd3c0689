// Stand-in for com.tjbaobao.framework.utils.DeviceUtil (framework not available): screen size,
// app version and phone name.
package com.tjbaobao.framework.utils

import android.os.Build
import com.tjbaobao.framework.base.BaseApplication

object DeviceUtil {

    @JvmStatic
    fun getScreenWidth(): Int = BaseApplication.context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = BaseApplication.context.resources.displayMetrics.heightPixels

    /** The app's versionName. */
    @JvmStatic
    fun getAppVersion(): String {
        val context = BaseApplication.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun getPhoneType(): String = Build.BRAND

    @JvmStatic
    fun getPhoneModel(): String = Build.MODEL
}
