/*
 * Plays short sound effects from a SoundPool: loadSounds maps each resource id to the sample id
 * SoundPool returns, onLoadComplete records each sample's load status, and playWithVolume plays a
 * sample only when sound is on in AppSettings, the resource was loaded and its status is 0.
 */
package com.app.brain.num.match.utils

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import common.AppSettings
import java.util.LinkedHashMap

class SoundPoolPlayer(private val context: Context) : SoundPool.OnLoadCompleteListener {
    private val soundPool: SoundPool

    val soundIds: MutableMap<Int, Int>
    private val loadStatus: MutableMap<Int, Int>

    init {
        soundIds = LinkedHashMap()
        loadStatus = LinkedHashMap()
        // Both branches allow three streams at once; the older constructor also fixes the music
        // stream and quality 5.
        soundPool = if (Build.VERSION.SDK_INT >= 21)
            SoundPool.Builder().setMaxStreams(3).build()
        else
            SoundPool(3, AudioManager.STREAM_MUSIC, 5)
        soundPool.setOnLoadCompleteListener(this)
    }

    fun play(resId: Int) {
        if (AppSettings.isSoundOn) {
            playWithVolume(resId, 1f)
        }
    }

    fun playWithVolume(resId: Int, volume: Float) {
        if (AppSettings.isSoundOn && soundIds.containsKey(resId)) {
            val soundId = soundIds[resId] ?: -1
            if (soundId >= 0) {
                // A sample whose load has not finished has no status yet, reads as -1 and is
                // silently skipped.
                val status = loadStatus[soundId] ?: -1
                if (0 == status) {
                    soundPool.play(soundId, volume, volume, 1, 0, 1f)
                }
            }
        }
    }

    fun loadSounds(resIdArray: IntArray) {
        resIdArray.forEach {
            val soundId = soundPool.load(context, it, 1)
            soundIds[it] = soundId
        }
    }

    override fun onLoadComplete(pool: SoundPool?, sampleId: Int, status: Int) {
        loadStatus[sampleId] = status
    }

    companion object {
        fun create(context: Context) = SoundPoolPlayer(context)
    }
}
