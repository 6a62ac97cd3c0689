/*
 * Base contract for channel SDK adapters. Subclasses must implement init, create, listener
 * registration and exit handling. Privacy, pause, resume and leisure-subject hooks do nothing
 * unless overridden.
 */
package com.app.union.core

import android.app.Activity
import android.app.Application

abstract class UnionAdapter {
    /**
     * MiUnionAdapter logs in automatically only when this flag and the config flag are both true.
     */
    var isAutoLogin: Boolean = true

    /**
     * 初始化
     */
    abstract fun onInit(application: Application)

    /**
     * 隐私协议确认，这是可选入口
     */
    open fun onPrivacyAgreed(activity: Activity) {

    }

    open fun onPause() {

    }

    open fun onResume() {

    }

    /**
     * 设置渠道游戏回调监听
     */
    abstract fun setUnionListener(listener: UnionListener)

    abstract fun onCreate(activity: Activity)

    /**
     *退出界面的回调
     */
    abstract fun onCallExitDialog(activity: Activity, function: (exit: Boolean) -> Unit): Boolean

    open fun onJumpLeisureSubject(activity: Activity) {

    }
}
