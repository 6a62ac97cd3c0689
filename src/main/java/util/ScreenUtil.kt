package util

import android.content.res.Configuration
import android.content.res.Resources

/** Screen sizes and dp conversion, from the display of the device. */
object ScreenUtil {
    private val resources: Resources get() = Resources.getSystem()

    fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    fun dp(dp: Float): Float = dpToPx(dp)

    fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** A tablet: the shorter side is at least 600 dp. */
    fun isPad(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    fun getScreenWidth(): Int = resources.displayMetrics.widthPixels
}
