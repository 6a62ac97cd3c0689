/*
 * Queues ad events and pushes them to the server in batches. recordEvent saves each event in
 * EventAdStore with status 0 and then attempts a report; reportPendingEvents allows at most one
 * attempt per 5 seconds, builds an EventAdRequest from EventAdStore.getEvents() and sends it
 * through ConfigClient.reportEvents. setContext must be called first, otherwise events are stored
 * but never sent. When the server confirms, each event sent is marked with status 1.
 */
package com.selvinor.adeasy.inner.remote

import android.content.Context
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.inner.data.EventAdInfo
import com.selvinor.adeasy.inner.data.EventAdStore
import com.selvinor.adeasy.msg.request.EventAdRequest

internal object EventReporter {

    val instance: EventReporter
        get() = this

    private val log = ADEasyLog.create(302)

    /**
     * Checked with isInitialized, so reporting is silently skipped until setContext runs.
     */
    private lateinit var context: Context
    /**
     * A value of -1 means no attempt has been made yet, so the first call always passes the
     * throttle.
     */
    private var lastReportTime = -1L

    fun setContext(context: Context) {
        this.context = context
    }

    fun recordEvent(adInfo: ADInfo, event: String) {
        val eventAdInfo = EventAdInfo()
        eventAdInfo.setPlatform(adInfo.group)
        eventAdInfo.setType(adInfo.type)
        eventAdInfo.setEvent(event)

        // Status 0 marks an event as unsent; it becomes 1 after a confirmed report.
        eventAdInfo.setStatus(0)
        EventAdStore.add(eventAdInfo)

        log.logInfo("event:[${eventAdInfo.getPlatform()}],[${eventAdInfo.getType()}],[${eventAdInfo.getEvent()}]")
        reportPendingEvents()
    }

    fun reportPendingEvents() {
        if (!this::context.isInitialized) {
            return
        }
        // report at most once every 5 seconds
        if (lastReportTime == -1L
                || (System.currentTimeMillis() - lastReportTime) >= 5000) {
            // The time is stamped before sending, so even a failed send blocks further attempts
            // for 5 seconds. Example: calls at 0 ms and 3000 ms send only once, and a call at 5000
            // ms sends again.
            lastReportTime = System.currentTimeMillis()
        } else {
            return
        }

        val request = EventAdRequest()
        val events = EventAdStore.getEvents()
        events.forEach {
            val info = request.Info()
            info.adType = it.getType()
            info.adPlatform = it.getPlatform()
            info.event = it.getEvent()
            request.infoList.add(info)
        }

        // The callback marks the same events list that built the request.
        ConfigClient.reportEvents(context, request) {
            events.forEach {
                EventAdStore.updateStatus(it.getId(), 1)
            }
            log.logInfo("Reported Event Success !")
        }
    }
}
