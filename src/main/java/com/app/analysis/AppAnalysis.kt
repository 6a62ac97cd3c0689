/*
 * Reports analytics to a remote server. A start event is posted once, then custom events are
 * queued, saved to shared preferences and posted in batches on a background runner. Nothing is
 * sent until init has stored a non-empty key and a start request has succeeded; until then, events
 * only accumulate and are saved. The started and starting flags gate the start request,
 * lastSendTime throttles both batching and saving, and failed batches go back into the queue up to
 * a size cap.
 */
package com.app.analysis

import android.content.Context
import com.app.analysis.request.EventCustomRequest
import com.app.analysis.request.EventCustomRequest.Event
import com.app.analysis.request.EventStartRequest
import com.app.analysis.response.BaseResponse
import j6.DebugSettings
import kotlin.jvm.JvmStatic
import n6.BackgroundRunner
import n6.GsonUtil
import n6.Logger
import n6.SpUtil
import t5.HttpClient
import t5.TimeTracker
import y8.TypeToken
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object AppAnalysis {

    /**
     * Holds events not yet sent; trackEvent fills it, init restores it, and failed posts refill
     * it.
     */
    private val pendingEvents = CopyOnWriteArrayList<Event>()

    private const val baseUrl = "https://analytics.example:8010/AppAnalysis/api/sdk"

    private const val startEventUrl = "$baseUrl/event/start"

    private const val customEventUrl = "$baseUrl/event/custom"

    private const val timeUrl = "$baseUrl/time"

    private val started = AtomicBoolean(false)
    private val starting = AtomicBoolean(false)
    private lateinit var appKey: String

    private lateinit var shared: SpUtil

    private var lastStartTime: Long = 0
    private var lastSendTime: Long = 0

    /**
     * 记录自定义事件
     */
    @JvmStatic
    fun trackEvent(eventName: String, data: Map<String, Any?>) {
        // Before init has stored a key, events are discarded rather than queued.
        if (!::appKey.isInitialized) return
        sendStartEvent()
        for (key in data.keys) {
            val event = Event()
            event.name = eventName
            event.param = key
            // Each map entry becomes one event, and a null value is sent as an empty string. For
            // example, {"level": 3, "mode": null} queues two events with data "3" and "".
            event.data = data[key]?.toString() ?: ""
            event.channel = DebugSettings.getAppInfo().nowChannel
            event.version = DebugSettings.getAppInfo().nowVerName
            pendingEvents.add(event)
        }
        saveEvents()
        sendEvents()
    }

    @JvmStatic
    fun flushEvents() {
        if (!::appKey.isInitialized) return
        saveEvents(true)
        sendEvents(true)
    }

    @JvmStatic
    fun init(context: Context, key: String) {
        DebugSettings.init(context)
        // An empty key leaves appKey unset, so trackEvent, flushEvents and sendStartEvent return
        // early.
        if (!key.isNullOrEmpty()) {
            appKey = key
        }

        shared = SpUtil.getAppShared(context, "app_analysis")

        // Events saved by an earlier run are restored into the queue, so they go out after the
        // next successful start.
        val eventListData = shared.getString("event_list", null)
        if (!eventListData.isNullOrEmpty()) {
            val list: List<Event>? = GsonUtil.gson().fromJson(eventListData, object : TypeToken<List<Event>>() {}.type)
            if (list != null) {
                pendingEvents.addAll(list)
            }
        }
        // Each TimeTracker notification retries the start event; the call does nothing once
        // started or while a request is running.
        TimeTracker.addListener { sendStartEvent() }
    }

    private fun postCustomEvents(batch: MutableList<Event>) {
        val request = EventCustomRequest()
        request.appKey = appKey
        request.uuid = DebugSettings.getAppInfo().uuid
        request.eventList.addAll(batch)
        val requestData = GsonUtil.gson().toJson(request)
        val response = HttpClient.post(customEventUrl, requestData)
        if (DebugSettings.isDebug()) {
            Logger.i("AppAnalysis", "发送自定义事件:" + requestData + "\n" + response)
        }
        if (!response.isNullOrEmpty()) {
            // Any non-empty response counts as a send for throttling, even when the result code is
            // not success.
            lastSendTime = System.currentTimeMillis()
            val result = GsonUtil.gson().fromJson(response, BaseResponse::class.java)
            if (result.result == BaseResponse.CODE_SUCCESS) {
                saveEvents()
                return
            }
        }
        // 发送失败，事件放回待发送列表
        if (pendingEvents.size >= 100 || batch.size >= 100) return
        pendingEvents.addAll(batch)
    }

    private fun postStartEvent(request: EventStartRequest) {
        val requestData = GsonUtil.gson().toJson(request)
        val response = HttpClient.post(startEventUrl, requestData)
        if (DebugSettings.isDebug()) {
            Logger.i("AppAnalysis", "$startEventUrl\n发送启动事件:$requestData\n$response")
        }
        if (!response.isNullOrEmpty()) {
            val result = GsonUtil.gson().fromJson(response, BaseResponse::class.java)
            if (result.result == BaseResponse.CODE_SUCCESS) {
                started.set(true)
                // Sends events queued before the start succeeded, subject to sendEvents' count and
                // time rules.
                sendEvents()
            }
        }
        // The flag is cleared on failure as well as success, so a failed start can be retried by
        // the next sendStartEvent.
        starting.set(false)
    }

    fun getTimeUrl() : String = timeUrl

    /**
     * 存储事件到本地
     */
    fun saveEvents(forceSave: Boolean = false) {
        // Saves when forced, when lastStartTime is 0, or when more than 5 s have passed since the
        // last send.
        if (forceSave || lastStartTime == 0L || System.currentTimeMillis() - lastSendTime > 5 * 1000) {
            synchronized(pendingEvents) {
                val list = ArrayList<Event>()
                list.addAll(pendingEvents)
                shared.putString("event_list", GsonUtil.gson().toJson(list))
            }
        }
    }

    fun sendEvents(forceSend: Boolean = false) {
        if (!started.get() || pendingEvents.isEmpty()) return
        synchronized(pendingEvents) {
            // With 3 events pending and a send 20 s ago, nothing goes out. A batch is sent on the
            // 10th pending event, on the first send ever, or once 60 s have passed.
            val overLimit = pendingEvents.size >= 10
            val overTime = lastSendTime == 0L || System.currentTimeMillis() - lastSendTime >= 60 * 1000
            if (overLimit || overTime || forceSend) {
                val batch = ArrayList<Event>()
                batch.addAll(pendingEvents)
                // The queue is cleared before the background post, so only postCustomEvents'
                // failure path can return the batch to it.
                pendingEvents.clear()
                BackgroundRunner.execute {
                    postCustomEvents(batch)
                }
            }
        }
    }

    fun sendStartEvent() {
        // Without a key (init with an empty one), after one successful start, or while a start
        // request is running, this returns without sending.
        if (!::appKey.isInitialized || started.get() || starting.get()) return
        starting.set(true)
        val request = EventStartRequest()
        request.appKey = appKey
        request.uuid = DebugSettings.getAppInfo().uuid
        request.channel = DebugSettings.getAppInfo().nowChannel
        request.version = DebugSettings.getAppInfo().nowVerName
        BackgroundRunner.execute {
            postStartEvent(request)
        }
    }

}
