/*
 * Shows the notice and records it as seen for the current version as soon as its content is set
 * up.
 */
package dialogs

import android.app.Activity
import android.content.Context
import com.app.brain.num.match.NumberMatchActivity
import com.app.brain.num.match.dialog.AppDialog
import com.app.brain.num.match.utils.SoundPoolPlayer
import common.AppSettings
import res.IdRes
import res.LayoutRes

/** The game's notice; showing it counts as seen for this version. */
class NoticeDialog(activity: Activity) : AppDialog(activity, LayoutRes.dialogNotice) {
    /**
     * This field is optional; without it the close button makes no sound.
     */
    private var soundPlayer: SoundPoolPlayer? = null

    fun setSoundPlayer(player: SoundPoolPlayer): NoticeDialog {
        soundPlayer = player
        return this
    }

    override fun setupContent(context: Context) {
        // Recording the notice here makes AppSettings.shouldShowNotice false at once, even before
        // the player closes the dialog.
        AppSettings.setNoticeShown()
        findViewById<android.view.View>(IdRes.closeButton).setOnClickListener {
            soundPlayer?.play(NumberMatchActivity.SOUND_CLICK)
            dismiss()
        }
    }
}
