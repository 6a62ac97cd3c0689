/*
 * Each method hands its arguments unchanged to one static call in Umeng's UMConfigure or
 * MobclickAgent, so the SDK's analytics calls all pass through this one object.
 */
package com.selvinor.adeasy.utils

import android.app.Activity
import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * The SDK's calls into Umeng analytics.
 */
object UmengHelper {

    /**
     * pushSecret is nullable and is passed on as given.
     */
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        UMConfigure.init(context, appKey, channel, deviceType, pushSecret)
    }

    /**
     * The map goes to Umeng as the event's attributes, keyed by name.
     */
    fun onEvent(context: Context, eventId: String, map: Map<String, String>) {
        MobclickAgent.onEvent(context, eventId, map)
    }

    fun onKillProcess(context: Context) {
        MobclickAgent.onKillProcess(context)
    }

    fun onPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    fun onResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }
}
