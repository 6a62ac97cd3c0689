package com.app.sdk

import android.app.Application
import android.content.Context

/** The app's process-wide core: the application and its version, set up at process start. */
object AppCore {
    lateinit var application: Application
        private set

    val config: AppConfig by lazy {
        val info = application.packageManager.getPackageInfo(application.packageName, 0)
        AppConfig(info.versionName ?: "")
    }

    fun init(application: Application) {
        this.application = application
    }

    fun getContext(): Context = application

    class AppConfig(val versionName: String)
}
