/*
 * Runs work on a fixed pool of five threads and, for Task objects, posts each result back to the
 * main thread. execute runs on a pool thread, and onUIRun then receives its result through a
 * main-looper Handler.
 */
package com.selvinor.adeasy.inner.remote

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

internal object TaskExecutor {

    /**
     * At most five jobs run at once; further jobs wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(5)

    fun runInBackground(function: () -> Unit) {
        executor.execute(FunctionRunnable(function))
    }

    fun <T> runInBackground(task: Task<T>) {
        // The handler is bound to the main looper whatever the calling thread, so onUIRun runs on
        // the main thread.
        val handler = Handler(Looper.getMainLooper())

        runInBackground {
            // If execute throws, the exception stays on the pool thread and onUIRun is not called.
            val result = task.execute()
            handler.post {
                task.onUIRun(result)
            }
        }
    }

    interface Task<T> {
        fun execute(): T

        fun onUIRun(result: T?)
    }

    private class FunctionRunnable(private val function: () -> Unit) : Runnable {

        override fun run() {
            function.invoke()
        }
    }
}
