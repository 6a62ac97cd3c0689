/*
 * Keeps a single background-music MediaPlayer behind the INSTANCE singleton, reached through the
 * create overloads, which all call load. load rebuilds the player only when the resource id
 * differs from the one last stored in Companion.resId, and sets needsResume so the next play
 * starts it. schedulePause posts message 1200 with a 1500 ms delay and play removes it, so a pause
 * followed quickly by play never stops the music.
 */
package com.app.brain.num.match.utils

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class MediaPlayerUtil {

    private var player: MediaPlayer? = null
    private var playing = false
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1200) {
            player?.pause()
            playing = false
        }
        true
    }

    private var needsResume = false

    fun release() {
        playing = false
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            // ignore
        }
        player = null
    }

    fun load(context: Context, resId: Int, loop: Boolean) = apply {
        // Switching tracks releases the old player so a new one is created below.
        if (resId != Companion.resId) {
            Companion.resId = resId
            release()
        }
        if (player == null && resId != -1) {
            player = MediaPlayer.create(context, resId)
            player?.setVolume(0.6f, 0.6f)
            player?.isLooping = loop
        }
        needsResume = true
    }

    fun schedulePause() {
        if (playing) {
            handler.sendEmptyMessageDelayed(1200, 1500)
        }
    }

    fun pause() {
        if (playing) {
            player?.pause()
            playing = false
        }
    }

    fun play() {
        handler.removeMessages(1200)
        try {
            // start is skipped only when already playing with no reload pending.
            if (!(playing && !needsResume)) {
                player?.start()
                playing = true
                needsResume = false
            }
        } catch (e: IllegalStateException) {
            // ignore
        }
    }

    companion object {
        /**
         * An id of -1 means nothing is loaded; config sets the id and looping that create(context)
         * uses.
         */
        private var resId = -1
        private var looping = false
        private var INSTANCE: MediaPlayerUtil = MediaPlayerUtil()

        fun config(defaultResId: Int, loop: Boolean) {
            resId = defaultResId
            looping = loop
        }

        fun create(context: Context) =
            INSTANCE.load(context, resId, looping)

        fun create(context: Context, resId: Int) =
            INSTANCE.load(context, resId, looping)

        fun create(context: Context, resId: Int, loop: Boolean) =
            INSTANCE.load(context, resId, loop)
    }
}
