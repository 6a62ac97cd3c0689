/*
 * No-op channel adapter: it only logs at init, ignores the listener, and never takes over the exit
 * prompt.
 */
package com.app.union.adapter

import android.app.Activity
import android.app.Application
import com.app.union.core.UnionAdapter
import com.app.union.core.UnionListener
import util.Logger

/**
 * 空渠道适配器，仅在初始化时打印日志
 */
class EmptyUnionAdapter:UnionAdapter() {
    override fun onInit(application: Application) {
        Logger.log("empty union adapter")
    }

    override fun onCreate(activity: Activity) {

    }

    override fun setUnionListener(listener: UnionListener) {

    }

    /**
     * Returns false without ever calling function, so the caller must handle exit itself.
     */
    override fun onCallExitDialog(activity: Activity, function: (exit: Boolean) -> Unit): Boolean = false
}
