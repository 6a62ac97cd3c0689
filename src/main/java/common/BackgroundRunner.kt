package common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs work off the main thread, one task after another in the order given. */
object BackgroundRunner {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "nm-background").apply { isDaemon = true }
    }

    fun execute(action: () -> Unit) {
        executor.execute(action)
    }
}
