/*
 * Carries a batch of custom events with device identifiers; each Event starts localTime at the
 * device clock, then its TimeSync.observe callback overwrites it with each delivered time.
 */
package com.app.analysis.request

import androidx.annotation.Keep
import timesync.TimeSync

class EventCustomRequest {
    @Keep
    class Event {
        var name = ""

        var param = ""

        var data = ""

        var channel = ""

        var version = ""

        var localTime = System.currentTimeMillis()

        init {
            TimeSync.observe {
                localTime = it
            }
        }
    }

    var uuid = ""

    var appKey = ""

    var eventList: List<Event> = ArrayList()

    var oaid: String? = null
}
