/*
 * A settings panel that only reports the player's choices. It reads the stored sound and vibration
 * states to set its switches at the start, but writes nothing itself. Every choice goes to the
 * listener, which must store new switch states and open feedback, notice, rating, terms or
 * privacy. Close is the only action it handles itself.
 */
package dialogs

import android.app.Activity
import android.content.Context
import android.view.View
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.ui.SwitchView
import common.AppSettings
import res.IdRes
import res.LayoutRes

/** Settings: feedback, notice, rate, sound and vibration switches, terms and privacy. */
class SettingsDialog(activity: Activity) : AppDialog(activity, LayoutRes.dialogSettings) {
    interface Listener {
        fun onFeedback()
        fun onNotice()
        fun onRate()
        fun onSoundToggle(isOn: Boolean)
        fun onVibrationToggle(isOn: Boolean)
        fun onTerms()
        fun onPrivacy()
    }

    private var listener: Listener? = null

    /**
     * Without a listener, every row and switch does nothing beyond its own look, and only close
     * works.
     */
    fun setListener(listener: Listener): SettingsDialog {
        this.listener = listener
        return this
    }

    override fun setupContent(context: Context) {
        val sound = findViewById<SwitchView>(IdRes.soundSwitch)
        val vibration = findViewById<SwitchView>(IdRes.vibrationSwitch)
        // Sound here is the one switch that AppSettings also uses for music.
        sound.isChecked = AppSettings.isSoundOn
        vibration.isChecked = AppSettings.isVibrationEnabled()
        // a switch flips on touch down; its click then reports the new state
        sound.setOnClickListener { listener?.onSoundToggle(sound.isChecked) }
        // As with sound, the listener gets the switch's state after it has flipped.
        vibration.setOnClickListener { listener?.onVibrationToggle(vibration.isChecked) }
        findViewById<View>(IdRes.feedbackRow).setOnClickListener { listener?.onFeedback() }
        findViewById<View>(IdRes.noticeRow).setOnClickListener { listener?.onNotice() }
        findViewById<View>(IdRes.rateRow).setOnClickListener { listener?.onRate() }
        findViewById<View>(IdRes.termsRow).setOnClickListener { listener?.onTerms() }
        findViewById<View>(IdRes.privacyRow).setOnClickListener { listener?.onPrivacy() }
        findViewById<View>(IdRes.closeButton).setOnClickListener { dismiss() }
    }
}
