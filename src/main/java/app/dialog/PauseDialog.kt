/*
 * Pause dialog that lets the player switch music, sound and vibration on or off, with each setting
 * stored in AppConfigUtil. A click on an icon reads the current flag, writes back its negation and
 * redraws that icon from the new value. Each time the dialog opens, show refreshes all three icons
 * from storage. Music also starts or releases playback through MediaPlayerUtil, while the other
 * two only change the flag.
 */
package app.dialog

import android.content.Context
import android.view.View

import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.MediaPlayerUtil

import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.Tools

import kotlinx.android.synthetic.main.dialog_game_pause_layout.*

class PauseDialog(context: Context) : BaseGameDialog(context, R.layout.dialog_game_pause_layout) {

    // Picks the on or off drawable for the given state; the sound and vibration setters work the
    // same way with their own drawables.
    private fun setMusicIcon(isOn: Boolean) {
        if (isOn) {
            ivMusic.setImageResource(R.drawable.ic_music_1)
        } else {
            ivMusic.setImageResource(R.drawable.ic_music_1_off)
        }
    }

    private fun setSoundIcon(isOn: Boolean) {
        if (isOn) {
            ivSound.setImageResource(R.drawable.ic_sound_1)
        } else {
            ivSound.setImageResource(R.drawable.ic_sound_2)
        }
    }

    private fun setVibrationIcon(isOn: Boolean) {
        if (isOn) {
            ivVibration.setImageResource(R.drawable.ic_vibration_1)
        } else {
            ivVibration.setImageResource(R.drawable.ic_vibration_2)
        }
    }

    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        Tools.setOnclickBackground(fw_dialog_win_bt_continue, false)
        Tools.setOnclickBackground(fw_dialog_win_bt_cancel, false)
        Tools.setOnclickBackground(fw_dialog_win_bt_close, false)
        Tools.setOnclickBackground(ivMusic, false)
        Tools.setOnclickBackground(ivSound, false)
        Tools.setOnclickBackground(ivVibration, false)

        ivMusic.setOnClickListener {
            val oldValue = AppConfigUtil.SETTING_MUSIC_SWITCH.value<Boolean>()
            // The flag is read before it is flipped, so true means music was on and playback is
            // released; false starts playback.
            if (oldValue) {
                MediaPlayerUtil.create(context).release()
            } else {
                MediaPlayerUtil.create(context).play()
            }
            AppConfigUtil.SETTING_MUSIC_SWITCH.value(!oldValue)
            setMusicIcon(!oldValue)
        }
        ivSound.setOnClickListener {
            val value = AppConfigUtil.SETTING_SOUND_SWITCH.value<Boolean>()
            AppConfigUtil.SETTING_SOUND_SWITCH.value(!value)
            setSoundIcon(!value)
        }
        ivVibration.setOnClickListener {
            val value = AppConfigUtil.SETTING_SHOCK_SWITCH.value<Boolean>()
            AppConfigUtil.SETTING_SHOCK_SWITCH.value(!value)
            setVibrationIcon(!value)
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show so that the icons match the stored values on every opening;
        // for example, sound stored as false shows ic_sound_2.
        setMusicIcon(AppConfigUtil.SETTING_MUSIC_SWITCH.value())
        setSoundIcon(AppConfigUtil.SETTING_SOUND_SWITCH.value())
        setVibrationIcon(AppConfigUtil.SETTING_SHOCK_SWITCH.value())
    }

}
