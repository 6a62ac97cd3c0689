package com.app.brain.num.match

import android.os.Looper
import com.app.sdk.AppCoreProvider
import io.paperdb.Paper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Process start of the number-match game in a test: Robolectric creates no manifest provider by
 * itself, so the app core provider is set up here; Paper keeps its books across tests, so they are
 * emptied.
 */
object NmTestProcess {
    fun start() {
        Robolectric.setupContentProvider(AppCoreProvider::class.java, "com.logic.pop.sudoku.brain.mi.appcore")
        listOf("game_config", "target_score", "nm_ranking").forEach { Paper.book(it).destroy() }
    }

    /** Runs main-looper work until the condition holds (background saves post back to it). */
    fun idleUntil(seconds: Long = 5, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }
}
