package data

import android.os.SystemClock

/** Guards against double taps: a tap within 500 ms of the last one let through is blocked. */
object TapGuard {
    private const val INTERVAL = 500L
    private var lastTap = -INTERVAL

    fun isBlocked(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - lastTap < INTERVAL) {
            return true
        }
        lastTap = now
        return false
    }
}
