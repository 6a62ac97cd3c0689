// Stand-in for com.tjbaobao.framework.base.BaseApplication (framework not available), written from
// its callers: the application base that makes its context reachable from anywhere.
package com.tjbaobao.framework.base

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    companion object {
        /** The running application, set in onCreate. */
        @JvmStatic
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
