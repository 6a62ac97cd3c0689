package ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.app.ad.info.AdInfo
import com.app.ad.info.SceneInfo

/**
 * Stand-in for the number-match game's ad layer (no ad network here). Test ads load at once; shown,
 * they go through a real ad's sequence: shown, for a video completed, then closed, on the main
 * thread. A banner is a plain placeholder view in its container.
 */
object AdManager {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<AdListener<AdInfo>>()
    private val banners = HashMap<Activity, TextView>()

    /** For tests only: false stands for a network with no ad to fill, so nothing is shown. */
    var fillForTest = true

    fun addListener(listener: AdListener<AdInfo>) {
        listeners.add(listener)
    }

    fun removeListener(listener: AdListener<AdInfo>) {
        listeners.remove(listener)
    }

    private fun adInfo(type: String, scene: String) = AdInfo().apply {
        code = "test_$scene"
        this.type = type
        platform = "test"
    }

    private fun notifyShow(info: AdInfo) {
        listeners.toList().forEach { it.onAdShow(info) }
    }

    fun showBanner(activity: Activity, sceneInfo: SceneInfo, container: ViewGroup) {
        removeBanner(activity)
        val banner = TextView(activity).apply {
            text = "Test ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        }
        val height = (50 * activity.resources.displayMetrics.density).toInt()
        container.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        banners[activity] = banner
        notifyShow(adInfo("banner", sceneInfo.sceneId))
    }

    /** Test ads load at once, so there is nothing to fetch ahead. */
    fun preload(activity: Activity, sceneInfo: SceneInfo) {}

    fun removeBanner(activity: Activity) {
        banners.remove(activity)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /** Shows a test video; it plays to the end, so the callback gets rewarded = true. */
    fun showRewardedAd(context: Context, placement: String, callback: (AdInfo?, Boolean) -> Unit): Boolean {
        if (!fillForTest) return false
        val info = adInfo("video", placement)
        notifyShow(info)
        handler.post { callback(info, true) }
        return true
    }

    fun showInterstitial(context: Context, sceneInfo: SceneInfo, onClose: (AdInfo) -> Unit): Boolean {
        if (!fillForTest) return false
        val info = adInfo("interstitial", sceneInfo.sceneId)
        notifyShow(info)
        handler.post { onClose(info) }
        return true
    }

    /** The ad layer asks for a rating once per install, at the first chance. */
    fun shouldShowRating(context: Context): Boolean {
        val prefs = context.getSharedPreferences("ads_standin", Context.MODE_PRIVATE)
        if (prefs.getBoolean("rating_asked", false)) return false
        prefs.edit().putBoolean("rating_asked", true).apply()
        return true
    }
}
