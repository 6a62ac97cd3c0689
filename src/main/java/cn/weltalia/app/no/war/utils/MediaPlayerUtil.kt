/*
 * Plays one background track through a single shared MediaPlayerUtil held in the companion, which
 * also stores the last resource id and looping flag. Every create call goes through load, which
 * replaces the MediaPlayer when the id changes and marks a start as pending. play then starts the
 * track, and scheduleStop pauses it 1500 ms later unless play runs in between.
 */
package cn.weltalia.app.no.war.utils

import android.content.Context
import android.media.MediaPlayer

import com.tjbaobao.framework.utils.BaseHandler
import com.tjbaobao.framework.utils.LogUtil

class MediaPlayerUtil  {

    companion object {
        private var instance: MediaPlayerUtil = MediaPlayerUtil()
        private var resId = -1
        private var looping = false
        /**
         * config only stores the defaults used by create(context); it neither loads nor plays.
         */
        fun config(resId: Int ,looping:Boolean) {
            this.resId = resId
            this.looping = looping
        }
        fun create(context: Context): MediaPlayerUtil {
            instance.load(context,this.resId,looping)
            return instance
        }

        fun create(context: Context , resId: Int ): MediaPlayerUtil {
            instance.load(context,resId,looping)
            return instance
        }

        fun create(context: Context, resId: Int , looping:Boolean): MediaPlayerUtil {
            instance.load(context,resId,looping)
            return instance
        }
    }
    private val handler = BaseHandler{
        if(it.what==1200) {
            player?.pause()
            playing = false
        }
        return@BaseHandler true
    }
    private var playing = false
    private var player: MediaPlayer? = null
    private var pendingStart = false
    private fun load(context: Context, resId: Int, looping: Boolean) : MediaPlayerUtil {
        Companion.looping = looping
        // Example: after config(A, true), create(context) passes A, the ids match and the existing
        // player is reused; create(context, B) releases that player before B is created.
        if(resId != Companion.resId) {
            Companion.resId = resId
            release()
        }
        if(player == null && resId != -1) {
            player = MediaPlayer.create(context, resId)
            player?.setVolume(0.6f,0.6f)
            player?.isLooping = looping
        }
        // pendingStart makes the next play call start() even when playing is already true, such as
        // after a new track was loaded.
        pendingStart = true
        return this
    }

    fun scheduleStop() {
        if(playing) {
            handler.sendEmptyMessageDelayed(1200,1500)
        }
    }

    fun play() {
        // Removing the delayed pause first means a play within 1500 ms of scheduleStop keeps the
        // track running.
        handler.removeMessages(1200)
        try {
            if(!playing || pendingStart) {
                player?.isLooping = Companion.looping
                player?.start()
                playing = true
                pendingStart = false
            }
        } catch (e: IllegalStateException) {
            LogUtil.exception(e)
        }
    }

    fun release() {
        playing = false
        try {
            player?.stop()
            player?.release()
        }catch (e : Exception){
            LogUtil.exception(e)
        }
        player = null
    }

}
