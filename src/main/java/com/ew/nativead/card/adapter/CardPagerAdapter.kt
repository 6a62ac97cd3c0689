/*
 * Shows ad cards from ConfigInfo in a ViewPager, one Holder per page with a thumbnail, title,
 * description, action button and a looping video drawn into a TextureView. instantiateItem takes a
 * Holder of the ad's type from a per-type cache or inflates one, binds the text, loads the
 * thumbnail with Glide and shrinks pages that are not current. destroyItem stops the player and
 * parks the Holder back in that cache. The video path runs from init, which prepares a new
 * MediaPlayer on a background thread, to SurfaceTextureListener, which attaches the surface once
 * it exists, and then to the prepared callback, which starts playback only on the page that
 * listener reports as current.
 */
package com.ew.nativead.card.adapter

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.ew.nativead.card.R
import com.ew.nativead.card.info.ConfigInfo

class CardPagerAdapter(val configInfo: ConfigInfo) : PagerAdapter() {

    /**
     * The host supplies the selected page index, which decides which page starts playing and which
     * stays full size, and receives button clicks.
     */
    interface AdapterListener {
        fun onGetCurrentItem(): Int
        fun onClick(info: ConfigInfo.AdInfo)
    }

    /**
     * Wraps one inflated page; a null mediaPlayer means the next init must build a new player and
     * TextureView.
     */
    inner class Holder(val itemView: View) {
        val ivImage: AppCompatImageView = itemView.findViewById(R.id.ivImage)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val tvGo: TextView = itemView.findViewById(R.id.tvGo)
        val textureViewLayout = itemView.findViewById<FrameLayout>(R.id.textureViewLayout)

        inner class SurfaceTextureListener : TextureView.SurfaceTextureListener {
            var surface: Surface? = null

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture?, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture?) {
            }

            // The player may still be preparing here; setSurface attaches the output either way,
            // and a null player (already torn down) is skipped.
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture?, width: Int, height: Int) {
                surface = Surface(texture)
                try {
                    mediaPlayer?.setSurface(surface)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Runs when the TextureView leaves the window, such as when its page is removed, so
            // the player is released with it and the thumbnail is shown again over the empty view.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture?): Boolean {
                surface?.release()
                surface = null
                onDestroy()
                ivImage.visibility = View.VISIBLE
                // true lets the TextureView release the SurfaceTexture.
                return true
            }

        }

        fun onDestroy() {
            class HolderOnDestroyThread(val mediaPlayer: MediaPlayer?) : Thread() {
                override fun run() {
                    try {
                        mediaPlayer?.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        mediaPlayer?.reset()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        mediaPlayer?.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Teardown of this player runs off the main thread. Each step has its own try so one
            // failure does not skip the rest. mediaPlayer is null at once, so a reused holder gets a
            // new player that the thread does not touch.
            HolderOnDestroyThread(mediaPlayer).start()
            mediaPlayer = null
        }

        var mediaPlayer: MediaPlayer? = null
        /**
         * Holders from the cache already went through onDestroy in destroyItem, so mediaPlayer is
         * null and they always get a new TextureView and player; removeAllViews drops the old
         * TextureView first.
         */
        fun init(position: Int): Holder {
            textureViewLayout?.apply {
                if (mediaPlayer == null) {
                    removeAllViews()
                    TextureView(itemView.context).apply {
                        surfaceTextureListener = SurfaceTextureListener()
                        addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    }
                    mediaPlayer = MediaPlayer().apply {
                        isLooping = true
                    }
                    // Returning true marks the error as handled, so the player does not go on to
                    // report completion.
                    mediaPlayer?.setOnErrorListener { _, _, _ -> true }
                    // position is captured when init runs, so a recycled holder compares its new
                    // page against the current item; pages that are not current stay prepared but
                    // paused.
                    mediaPlayer?.setOnPreparedListener {
                        // The thumbnail is hidden once the first video frame is actually drawn,
                        // not only when start is called.
                        it.setOnInfoListener { mp, info, extra ->
                            if (info == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                ivImage.visibility = View.GONE
                            }
                            true
                        }
                        if (position == listener.onGetCurrentItem()) {
                            it.start()
                            ivImage.visibility = View.GONE
                        }
                        it.isLooping = true
                    }
                    // 在子线程中设置视频源并准备播放
                    // It works on this player even if the holder is reused meanwhile.
                    val player = mediaPlayer
                    Thread {
                        try {
                            player?.setDataSource(
                                itemView.context,
                                configInfo.allAd()[position].getVideoUri(itemView.context)
                            )
                            player?.prepare()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.start()
                }
            }
            return this
        }
    }

    /**
     * Order matters: the player stops before the view is detached, the image is made visible so a
     * reused holder starts with its thumbnail, then the holder joins the cache list for its type.
     * For example, destroying two video pages leaves a list of two under TYPE_VIDEO.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val holder: Holder = obj as Holder
        val info = configInfo.allAd()[position]
        holder.onDestroy()
        holder.ivImage.visibility = View.VISIBLE
        container.removeView(holder.itemView)
        val type = info.getType(container.context)
        if (holderCacheMap.containsKey(type)) {
            val list = holderCacheMap[type] ?: ArrayList()
            list.add(holder)
            holderCacheMap[type] = list
        } else {
            holderCacheMap[type] = ArrayList<Holder>().apply { add(holder) }
        }
        // After this, findHolder returns null for the position until it is instantiated again.
        holderMap.remove(position)
    }

    /**
     * Returns only holders currently attached as pages, not cached ones.
     */
    fun findHolder(position: Int): Holder? {
        return holderMap[position]
    }

    override fun getCount(): Int {
        return configInfo.allAd().size
    }

    // 记录当前已经生成的所有holder
    private val holderMap = linkedMapOf<Int, Holder>()

    // 缓存一些不显示的holder
    private val holderCacheMap = linkedMapOf<Int, MutableList<Holder>>()

    // 创建或从缓存中取出holder
    private fun createHolder(type: Int, container: ViewGroup, position: Int): Holder {
        // Reuses the oldest cached holder of that type, removing it from its list so it cannot be
        // handed out twice.
        return if (holderCacheMap.containsKey(type) && holderCacheMap[type]?.isNotEmpty() == true) {
            val holder = holderCacheMap[type]!!.let { val first = it.first(); it.remove(first); first }
            Log.i("nac", "use holder cache:$type,size:${holderCacheMap[type]?.size}")
            holder.init(position)
        } else {
            Holder(createLayout(container, type)).init(position)
        }
    }

    /**
     * Every type inflates the same video layout, so the type only selects which cache list a
     * holder returns to.
     */
    private fun createLayout(container: ViewGroup, type: Int): View {
        return when (type) {
            ConfigInfo.TYPE_VIDEO -> {
                LayoutInflater.from(container.context).inflate(R.layout.nac_item_video_layout, container, false)
            }
            else -> {
                LayoutInflater.from(container.context).inflate(R.layout.nac_item_video_layout, container, false)
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val info = configInfo.allAd()[position]
        // Either path calls init, so the holder has a player preparing before it is added to the
        // container.
        val holder = createHolder(info.getType(container.context), container, position)
        holderMap[position] = holder
        // 处理点击跳转
        val button = configInfo.translatedButton
        // Long button labels get a smaller font; for example an 11-character label is set to 14sp,
        // while one of 8 characters keeps the layout's size.
        if (button != null && button.length > 8) {
            holder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        holder.tvGo.setOnClickListener {
            listener.onClick(info)
        }
        holder.tvTitle.text = info.translatedTitle
        holder.tvContent.text = info.translatedDesc
        holder.tvGo.text = button
        // 非当前页缩小显示
        if (position != listener.onGetCurrentItem()) {
            holder.itemView.scaleY = 0.6f
            holder.itemView.scaleX = 0.6f
        }
        // Image ads load info.img; other ads have Glide load the video URI as their thumbnail.
        if (info.getType(container.context) == ConfigInfo.TYPE_IMAGE) {
            Glide.with(container.context)
                .load(info.img)
                .into(holder.ivImage)
        } else {
            Glide.with(container.context)
                .load(info.getVideoUri(container.context))
                .into(holder.ivImage)
        }
        container.addView(holder.itemView)
        return holder
    }

    /**
     * Pages are keyed by Holder objects, so the match is against the holder's root view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == (obj as Holder).itemView
    }

    /**
     * Releases players for attached and cached holders alike, then clears both maps so no holder
     * is reused afterward.
     */
    fun onDestroy() {
        holderMap.values.forEach {
            it.onDestroy()
        }
        holderCacheMap.values.forEach { list ->
            list.forEach { holder ->
                holder.onDestroy()
            }
        }
        holderMap.clear()
        holderCacheMap.clear()
    }

    /**
     * Until the host replaces it, page 0 counts as current and clicks are ignored.
     */
    var listener: AdapterListener = object : AdapterListener {
        override fun onGetCurrentItem(): Int {
            return 0
        }

        override fun onClick(info: ConfigInfo.AdInfo) {
        }
    }

}
