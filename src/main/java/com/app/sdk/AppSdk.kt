package com.app.sdk

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.app.ad.manager.ActivityManager
import com.app.common.PrivacyDialog

/**
 * SDK glue of the number-match game: registers the activity with the activity manager and asks for
 * the privacy consent, which is stored once given.
 */
object AppSdk {
    private const val KEY_PRIVACY = "privacy_accepted"
    private val privacyDialogs = HashMap<Activity, PrivacyDialog>()

    private val prefs get() = AppCore.getContext().getSharedPreferences("app_sdk", Context.MODE_PRIVATE)

    fun onCreate(activity: Activity) {
        if (activity is FragmentActivity) {
            ActivityManager.register(activity)
        }
    }

    fun onResume(activity: Activity) {
        // the stand-in SDKs of this build have nothing to resume
    }

    fun onPause(activity: Activity) {
        // the stand-in SDKs of this build have nothing to pause
    }

    fun onDestroy(activity: Activity) {
        privacyDialogs.remove(activity)?.dismiss()
    }

    fun isPrivacyAccepted(): Boolean = prefs.getBoolean(KEY_PRIVACY, false)

    /** Accepted before: callback.onAccept at once. Else the dialog; exit finishes the activity. */
    fun showPrivacyDialog(activity: Activity, callback: PrivacyDialog.Callback) {
        if (isPrivacyAccepted()) {
            callback.onAccept()
            return
        }
        val dialog = PrivacyDialog(activity, true, object : PrivacyDialog.Callback {
            override fun onAccept() {
                privacyDialogs.remove(activity)
                prefs.edit().putBoolean(KEY_PRIVACY, true).apply()
                callback.onAccept()
            }

            override fun onExit() {
                privacyDialogs.remove(activity)
                callback.onExit()
                activity.finish()
            }
        })
        privacyDialogs[activity] = dialog
        dialog.show()
    }
}
