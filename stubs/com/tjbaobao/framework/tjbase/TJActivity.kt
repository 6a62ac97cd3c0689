// Stand-in for com.tjbaobao.framework.tjbase.TJActivity (framework not available), written from its
// callers: an activity whose onCreate runs onInitValues, onInitTitleBar, onInitView and onLoadData
// in that order, with a main-looper handler and an optional press-back-twice exit.
package com.tjbaobao.framework.tjbase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tjbaobao.framework.ui.BaseTitleBar
import com.tjbaobao.framework.utils.Tools

abstract class TJActivity : Activity() {

    companion object {
        /** A second back press within this time exits. */
        private const val TWO_EXIT_INTERVAL = 2000L
    }

    val context: Context
        get() = this

    val activity: Activity
        get() = this

    val handler: Handler = Handler(Looper.getMainLooper())

    private var twoExit = false
    private var twoExitTip = ""
    private var lastBackTime: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInitValues(savedInstanceState)
        onInitTitleBar(BaseTitleBar(this))
        onInitView()
        onLoadData()
    }

    protected abstract fun onInitValues(savedInstanceState: Bundle?)

    protected abstract fun onInitTitleBar(titleBar: BaseTitleBar)

    protected abstract fun onInitView()

    protected abstract fun onLoadData()

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    /** Back then exits only when pressed twice within a short time; the first press shows the tip. */
    fun isOnclickTwoExit() {
        twoExit = true
    }

    fun setOnclickTwoExitTip(tip: String) {
        twoExitTip = tip
    }

    override fun onBackPressed() {
        if (!twoExit) {
            super.onBackPressed()
            return
        }
        val now = SystemClock.uptimeMillis()
        val last = lastBackTime
        if (last != null && now - last < TWO_EXIT_INTERVAL) {
            lastBackTime = null
            super.onBackPressed()
        } else {
            lastBackTime = now
            if (twoExitTip.isNotEmpty()) {
                Tools.showToast(twoExitTip)
            }
        }
    }
}
