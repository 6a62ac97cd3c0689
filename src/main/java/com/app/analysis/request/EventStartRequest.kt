/*
 * Carries start-event identifiers; localTime begins as the device clock and is replaced by each
 * value TimeSync.observe passes to its callback.
 */
package com.app.analysis.request

import timesync.TimeSync

class EventStartRequest {
    var channel: String = ""
    var version: String = ""
    var oaid: String? = null
    var uuid: String = ""
    var appKey: String = ""

    var localTime: Long = System.currentTimeMillis()

    init {
        TimeSync.observe {
            localTime = it
        }
    }
}
