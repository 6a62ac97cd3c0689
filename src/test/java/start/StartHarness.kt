package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs a game the way a user starts it: builds its launcher activity, lets the main looper run, and follows
 * each activity it starts by itself (as the system would), pausing and destroying the ones that finish.
 * Used by the README start commands and the start tests.
 */
class StartHarness(launcher: Class<out Activity>) {

    val app: Application = RuntimeEnvironment.getApplication()
    var controller: ActivityController<out Activity> = track(Robolectric.buildActivity(launcher).setup())
        private set
    val activity: Activity get() = controller.get()

    /** Runs posted and delayed work of the main looper for [millis], in small steps. */
    fun idle(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        while (left > 0) {
            val step = minOf(left, 100L)
            looper.idleFor(Duration.ofMillis(step))
            left -= step
            Thread.sleep(1)
        }
    }

    /**
     * Idles until [cls] is the resumed activity (following started activities), or [millis] have passed
     * both on the main looper's clock and in real time: the launcher's import runs on a thread of its own.
     */
    fun follow(cls: Class<out Activity>? = null, millis: Long = 15_000, step: Long = 250): Activity {
        var waited = 0L
        val realEnd = System.nanoTime() + millis * 1_000_000
        while (waited < millis || System.nanoTime() < realEnd) {
            idle(step); waited += step
            val next: Intent? = shadowOf(app).nextStartedActivity
            if (next?.component != null) {
                val target = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                val old = controller
                controller = track(Robolectric.buildActivity(target, next).setup())
                if (old.get().isFinishing) old.pause().stop().destroy() else old.pause().stop()
            }
            if (cls != null && cls.isInstance(activity)) return activity
        }
        return activity
    }

    /** One line per visible view: class, id name and text. */
    fun describe(root: View = activity.window.decorView): String {
        val out = StringBuilder("resumed activity: ${activity.javaClass.name}\n")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.replace("\n", " ")
            out.append("  ".repeat(depth)).append(v.javaClass.simpleName)
            if (id != null) out.append(" #").append(id)
            if (text != null) out.append(" \"").append(text).append('"')
            out.append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(root, 0)
        return out.toString()
    }

    /** Draws the activity's window (needs @GraphicsMode(NATIVE) on the test class) into a PNG file. */
    fun screenshot(file: File, root: View = activity.window.decorView): File {
        val w = root.width.takeIf { it > 0 } ?: 320
        val h = root.height.takeIf { it > 0 } ?: 470
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        private val earlier = ArrayList<ActivityController<out Activity>>()

        /** Keeps [controller] so that the next test can end its activity. */
        fun <T : ActivityController<out Activity>> track(controller: T): T = controller.also { earlier.add(it) }

        /**
         * Activities of earlier tests live on in one JVM, and their timers (the nonogram's hearts, every
         * 10 s of real time) post animations into later tests, whose frames move the shared clock. Their
         * windows lose focus, as when a player leaves, which stops those timers.
         */
        fun endEarlierTests() {
            earlier.forEach { runCatching { it.windowFocusChanged(false) } }
            earlier.clear()
        }
    }
}
