package debug

import android.content.pm.ApplicationInfo
import com.app.sdk.AppCore

/** Debug switches: on only in a debuggable build. */
object DebugSettings {
    fun isDebug(): Boolean = (AppCore.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun isEnabled(): Boolean = isDebug()
}
