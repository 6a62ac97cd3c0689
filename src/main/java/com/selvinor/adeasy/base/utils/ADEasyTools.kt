/*
 * Stateless helpers for reading typed manifest meta-data, checking whether a class can be loaded,
 * checking network connectivity, and checking or requesting runtime permissions. Lookup failures
 * are logged through ADEasyLogUtil and returned as a plain result instead of being thrown.
 */
package com.selvinor.adeasy.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build

object ADEasyTools {

    /**
     * A manifest meta-data value typed like def (String, Int, Float, Long or Boolean); def when
     * the key is missing, null when the package info cannot be read. Numbers and booleans read as
     * String come as their text.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getAppMetaData(context: Context, key: String, def: T): T? {
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            ADEasyLogUtil.exception(e)
            return null
        }
        if (metaData == null || !metaData.containsKey(key)) {
            return def
        }
        // The branch is chosen by def's runtime type. A def of any other type, such as Double,
        // yields null.
        return when (def) {
            is String -> "${metaData.get(key)}" as T
            is Int -> metaData.getInt(key, def) as T
            is Float -> metaData.getFloat(key, def) as T
            is Long -> metaData.getLong(key, def) as T
            is Boolean -> metaData.getBoolean(key, def) as T
            else -> null
        }
    }

    fun containsClass(className: String?): Boolean {
        if (className.isNullOrEmpty()) {
            return false
        }
        // Class.forName also initialises the class, so its static initialiser runs when it is
        // found.
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            ADEasyLogUtil.i("ClassNotFound:$className")
            false
        }
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        // A missing connectivity service or no active network both count as not connected.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected ?: false
    }

    fun hasPermission(activity: Activity, vararg permissions: String): Boolean {
        // Before Android 6.0 permissions are granted at install time, so the check passes; with no
        // permissions passed, all() is also true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The request uses request code 0 and is only sent on Android 6.0 and later; the answer
     * arrives in the activity's onRequestPermissionsResult.
     */
    fun requestPermission(activity: Activity, permissions: Array<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 0)
        }
    }
}
