package data

import android.content.Context
import com.app.sdk.AppCore

/** Red dots that mark news on a button, by key, until the player opens it. */
object DotStore {
    private val prefs get() = AppCore.getContext().getSharedPreferences("nm_dots", Context.MODE_PRIVATE)

    fun isDotShown(key: String): Boolean = prefs.getBoolean(key, false)

    fun showDot(key: String) {
        prefs.edit().putBoolean(key, true).apply()
    }

    fun clearDot(key: String) {
        prefs.edit().putBoolean(key, false).apply()
    }
}
