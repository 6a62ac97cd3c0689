/*
 * Provides helpers that check whether a class is on the classpath and read typed values from the
 * application's manifest meta-data.
 */
package com.selvinor.easy.union.utils

import android.content.Context
import android.content.pm.PackageManager

object Tools {

    fun containsClass(className: String): Boolean {
        try {
            // Loading a class by name also runs its static initializers. Only a missing class is
            // turned into false.
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            LogUtil.i("ClassNotFound:${className}")
            return false
        }
        return true
    }

    /**
     * Returns null when there is no meta-data or no such key, when the package lookup fails, or
     * when def is not a String, Int, Float, Long or Boolean. The def value is used only by the
     * typed getters.
     */
    fun<T : Any> getAppMetaData(context: Context, key: String,def:T): T? {
        var resultData: T? = null
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            if (applicationInfo?.metaData != null) {
                if (applicationInfo.metaData.containsKey(key)) {
                    if (def is String) {
                        // Any stored type is turned into text, so an integer 5 becomes "5" and a
                        // boolean true becomes "true".
                        resultData = "${applicationInfo.metaData.get(key)}" as T
                    }else if(def is Int){
                        resultData = applicationInfo.metaData.getInt(key,def) as T
                    }else if(def is Float){
                        resultData = applicationInfo.metaData.getFloat(key,def) as T
                    }else if(def is Long){
                        resultData = applicationInfo.metaData.getLong(key,def) as T
                    }else if(def is Boolean){
                        resultData = applicationInfo.metaData.getBoolean(key,def) as T
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return resultData
    }
}
