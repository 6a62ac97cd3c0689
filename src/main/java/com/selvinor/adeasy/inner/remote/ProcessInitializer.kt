/*
 * Logs the package name, process id and VERSION_NAME while debug is on, so log lines from
 * different processes of one app can be told apart.
 */
package com.selvinor.adeasy.inner.remote

import android.app.Application
import android.os.Process
import com.selvinor.adeasy.base.utils.ADEasyLogUtil

/**
 * Notes the process the SDK starts in.
 */
class ProcessInitializer private constructor() {

    companion object {
        val instance = ProcessInitializer()
    }

    fun init(context: Application) {
        ADEasyLogUtil.i("[init] ${context.packageName}, pid:${Process.myPid()}, version:${ADEasyLogUtil.VERSION_NAME}")
    }
}
