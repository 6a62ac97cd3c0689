/*
 * Sets how an activity's status bar looks. setColor enables SystemBarTintManager's tint and then
 * gives it the colour. setLightStatusBar sets or clears only the light-status-bar flag on the
 * decor view and leaves the other system UI flags as they were. Below API level M it does nothing.
 */
package util

import android.app.Activity
import android.os.Build
import android.view.View
import com.readystatesoftware.systembartint.SystemBarTintManager

/** Status bar colour for systems before Lollipop, where the window has no status bar colour. */
class StatusBar(private val activity: Activity) {
    private val tintManager = SystemBarTintManager(activity)

    fun setLightStatusBar(light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = if (light) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    fun setColor(color: Int) {
        tintManager.isStatusBarTintEnabled = true
        tintManager.setStatusBarTintColor(color)
    }
}
