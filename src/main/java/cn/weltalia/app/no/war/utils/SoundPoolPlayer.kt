/*
 * Plays short sound effects from a SoundPool of up to three streams. loadSounds maps each resource
 * id to a sample id, and onLoadComplete records each sample's load status. playSoundWithVolume
 * plays a sample only when the sound setting is on and its load has reported success.
 */
package cn.weltalia.app.no.war.utils

import android.content.Context
import android.media.SoundPool
import android.os.Build

import com.tjbaobao.framework.utils.LogUtil

class SoundPoolPlayer(private val context: Context) : SoundPool.OnLoadCompleteListener {

    companion object {
        fun create(context: Context): SoundPoolPlayer {
            return SoundPoolPlayer(context)
        }
    }

    private val soundPool: SoundPool
    private val loadStatus = mutableMapOf<Int, Int>()

    init {
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val poolBuilder = SoundPool.Builder()
            poolBuilder.setMaxStreams(3) // 根据需要设置最大流数量
            poolBuilder.build()
        } else {
            // Before Lollipop the older constructor is used, with the same three-stream limit on
            // the music stream.
            SoundPool(3, android.media.AudioManager.STREAM_MUSIC, 5)
        }
        soundPool.setOnLoadCompleteListener(this)
    }

    private val loadedIds = mutableMapOf<Int, Int>()

    fun playSound(resId: Int) {
        val enabled = AppConfigUtil.SETTING_SOUND_SWITCH.value()
        if (enabled) playSoundWithVolume(resId, 1f)
    }

    fun playSoundWithVolume(resId: Int, volume: Float) {
        val enabled = AppConfigUtil.SETTING_SOUND_SWITCH.value()
        if (!enabled || !loadedIds.containsKey(resId)) {
            return
        }
        val soundId = loadedIds[resId] ?: -1
        // Status 0 means the load succeeded; a sample that is still loading or that failed has no
        // 0 entry, so calls made before onLoadComplete arrives are dropped without notice.
        if (soundId < 0 || loadStatus[soundId] ?: -1 != 0) {
            return
        }
        soundPool.play(soundId, volume, volume, 1, 0, 1f)
    }

    fun loadSounds(resIdArray: IntArray) {
        for (resId in resIdArray) {
            val soundId = soundPool.load(context, resId, 1)
            // Loading the same resource twice replaces its entry with the newer sample id.
            loadedIds[resId] = soundId
        }
    }

    // 释放资源
    fun release() {
        try {
            soundPool.release()
        } catch (e:Exception) {
            LogUtil.exception(e)
        }
        soundPool.setOnLoadCompleteListener(null)
    }

    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        loadStatus[sampleId] = status
    }
}
