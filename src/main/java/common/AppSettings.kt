package common

import android.content.Context
import android.content.SharedPreferences
import com.app.sdk.AppCore

/** Stored settings of the number-match game. Sound effects and music follow one switch. */
object AppSettings {
    private const val KEY_SOUND = "sound"
    private const val KEY_VIBRATION = "vibration"
    private const val KEY_NO_ADS = "no_ads"
    private const val KEY_NOTICE = "notice_version"

    private val prefs: SharedPreferences
        get() = AppCore.getContext().getSharedPreferences("nm_settings", Context.MODE_PRIVATE)

    val isSoundOn: Boolean
        get() = prefs.getBoolean(KEY_SOUND, true)

    fun setSoundEnabled(on: Boolean) {
        prefs.edit().putBoolean(KEY_SOUND, on).apply()
    }

    fun isMusicEnabled(): Boolean = isSoundOn

    fun isVibrationEnabled(): Boolean = prefs.getBoolean(KEY_VIBRATION, true)

    fun setVibrationEnabled(on: Boolean) {
        prefs.edit().putBoolean(KEY_VIBRATION, on).apply()
    }

    fun isNoAds(): Boolean = prefs.getBoolean(KEY_NO_ADS, false)

    fun setNoAds(noAds: Boolean) {
        prefs.edit().putBoolean(KEY_NO_ADS, noAds).apply()
    }

    /** The notice is due once per app version, until it has been shown. */
    fun shouldShowNotice(): Boolean = prefs.getString(KEY_NOTICE, null) != AppCore.config.versionName

    fun setNoticeShown() {
        prefs.edit().putString(KEY_NOTICE, AppCore.config.versionName).apply()
    }
}
