package analytics

import android.util.Log

/** Stand-in for the number-match game's analytics service (no server here): events go to the log. */
object Analytics {
    fun logEvent(name: String, params: Map<String, Any>) {
        Log.i("Analytics", "$name $params")
    }
}
