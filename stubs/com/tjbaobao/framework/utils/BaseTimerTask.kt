// Stand-in for com.tjbaobao.framework.utils.BaseTimerTask (framework not available): runs run() on a
// timer thread after a delay and then every period, until stopped; starting again restarts it.
package com.tjbaobao.framework.utils

import java.util.Timer
import java.util.TimerTask

abstract class BaseTimerTask {

    private var timer: Timer? = null

    /** true while no timer is scheduled: before the first start and after a stop. */
    @Volatile
    var isCancel = true
        private set

    abstract fun run()

    @Synchronized
    fun startTimer(delay: Long, period: Long) {
        timer?.cancel()
        val newTimer = Timer("tj-timer", true)
        timer = newTimer
        isCancel = false
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                this@BaseTimerTask.run()
            }
        }, delay, period)
    }

    @Synchronized
    fun stopTimer() {
        timer?.cancel()
        timer = null
        isCancel = true
    }
}
