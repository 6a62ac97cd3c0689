package com.app.brain.num.match

import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import res.StringRes

/** Base of the game's activities: with the double-back exit on, back leaves only when pressed twice within 2 s. */
open class BaseActivity : AppCompatActivity() {
    private var twoExit = false
    private var lastBackTime = 0L

    /** Turns on the double-back exit. */
    fun isOnclickTwoExit() {
        twoExit = true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!twoExit) {
            super.onBackPressed()
            return
        }
        val now = SystemClock.uptimeMillis()
        if (lastBackTime != 0L && now - lastBackTime < 2000L) {
            finish()
        } else {
            lastBackTime = now
            Toast.makeText(this, StringRes.clickTwoExit, Toast.LENGTH_SHORT).show()
        }
    }
}
