// Stand-in for com.tjbaobao.framework.utils.RxJavaUtil (framework not available): runs a task off
// the main thread (a plain thread pool; no RxJava).
package com.tjbaobao.framework.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object RxJavaUtil {

    private val ioExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "tj-io").apply { isDaemon = true }
    }

    @JvmStatic
    fun <T> runOnIOThread(task: IOTask<T>) {
        ioExecutor.execute { task.onIOThread() }
    }

    interface IOTask<T> {
        fun onIOThread()
    }
}
