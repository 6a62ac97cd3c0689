/*
 * Tracks the app's activities through their lifecycle. register pushes an activity onto a stack
 * and attaches an observer that forwards resume, pause, stop and destroy events to private
 * handlers. The bottom of the stack is reported as the home activity, the last created or resumed
 * activity as the current one, and a counter tells whether any activity is in the foreground.
 * Finishing or destroyed entries are dropped when they are read. When the stack empties, or a stop
 * leaves nothing resumed, messages with what 0 are removed from the main-thread handler.
 */
package com.app.ad.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Stack
import kotlin.jvm.JvmStatic
import util.Logger

/**
 * 管理Activity
 */
@SuppressLint("StaticFieldLeak")
object ActivityManager {

    /** 实例Activity栈 */
    private val activityStack: Stack<Activity>
    /** 当前resumed计数 */
    private var resumedCount = 0
    /** 当前所在的Activity */
    private var currentActivity: Activity? = null
    /** 主线程Handler */
    private val mainHandler: Handler

    init {
        activityStack = Stack()
        mainHandler = Handler(Looper.getMainLooper())
    }

    @JvmStatic
    fun register(activity: FragmentActivity) {
        // The activity is recorded here rather than in an observer callback, so it is on the stack
        // and current as soon as register returns.
        onCreate(activity)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                ActivityManager.onDestroy(activity)
                activity.lifecycle.removeObserver(this)
            }

            override fun onResume(owner: LifecycleOwner) {
                ActivityManager.onResume(activity)
            }

            override fun onPause(owner: LifecycleOwner) {
                ActivityManager.onPause(activity)
            }

            override fun onStop(owner: LifecycleOwner) {
                ActivityManager.onStop(activity)
            }

        })
    }

    @JvmStatic
    fun hasResumedActivity(): Boolean {
        // The counter goes up on each resume and down on each pause, so it is above zero only
        // while some registered activity sits between onResume and onPause.
        return resumedCount > 0
    }

        @JvmStatic
        val mainHandlerMain: Handler
        get() = mainHandler

        @JvmStatic
        val homeActivity: Activity?
        get() {
            val stack = activityStack
            if (stack.isEmpty()) {
                Logger.d("ActivityManager", "getHomeActivity:null")
            } else {
                // first() is the bottom of the stack, the earliest registered activity still held.
                // If it is dead, it is removed and null is returned; the entry above it is not
                // tried.
                val activity = stack.first()
                if (activity.isFinishing || activity.isDestroyed) {
                    stack.remove(activity)
                } else {
                    return activity
                }
                Logger.d("ActivityManager", "getHomeActivity:isDestroyed")
            }
            return null
        }

    @JvmStatic
    fun getNowActivity(): Activity? {
        val activity = currentActivity
        if (activity == null) {
            Logger.d("ActivityManager", "getNowActivity:null")
        } else {
            // A stale current activity is cleared, so later calls log and return null until
            // another activity is created or resumed.
            if (activity.isFinishing || activity.isDestroyed) {
                currentActivity = null
            } else {
                return activity
            }
            Logger.d("ActivityManager", "getNowActivity:isDestroyed")
        }
        return null
    }

    @JvmStatic
    fun isStackEmpty(): Boolean = activityStack.isEmpty()

    private fun onCreate(activity: Activity) {
        Logger.i("ActivityManager", "onCreate:" + activity.describeActivity())
        currentActivity = activity
        val stack = activityStack
        stack.push(activity)
        // Once a new activity is on top, a bottom entry that is already finishing or destroyed is
        // pruned, so the next homeActivity read sees the entry above it.
        if (stack.size > 1) {
            val homeActivity = stack.first()
            if (homeActivity.isFinishing || homeActivity.isDestroyed) {
                onDestroy(homeActivity)
            }
        }
    }

    private fun onDestroy(activity: Activity) {
        val stack = activityStack
        // This guard makes repeated calls harmless: onStop of a finishing activity and the later
        // lifecycle onDestroy both reach this point, and only the first call removes the activity.
        if (!stack.contains(activity)) {
            return
        }
        Logger.i("ActivityManager", "onDestroy:" + activity.describeActivity())
        stack.remove(activity)
        if (stack.isEmpty()) {
            Logger.i("ActivityManager", "exit")
            currentActivity = null
            // With the last activity gone, queued what-0 messages on the main handler are
            // discarded.
            mainHandler.removeMessages(0)
        }
    }

    private fun onPause(activity: Activity) {
        resumedCount--
    }

    private fun onResume(activity: Activity) {
        Logger.i("ActivityManager", "onResume:" + activity.describeActivity())
        currentActivity = activity
        resumedCount++
    }

    private fun onStop(activity: Activity) {
        Logger.i("ActivityManager", "onStop:" + activity.describeActivity() + "===isFinishing:" + activity.isFinishing)
        if (activity.isFinishing) {
            onDestroy(activity)
        } else if (!hasResumedActivity()) {
            Logger.i("ActivityManager", "to background!")
            mainHandler.removeMessages(0)
        }
    }

    /**
     * Returns hashCode() as a decimal string.
     */
    inline fun Activity.activityHash() : String {
        return hashCode().toString()
    }

    /**
     * Builds a log label of the class simple name plus the hash code, such as MainActivity(12345).
     */
    private fun Activity.describeActivity() : String {
        return javaClass.simpleName + "(" + hashCode() + ")"
    }

}
