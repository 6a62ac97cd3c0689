/*
 * Converts a map into a Bundle and logs it as a Firebase Analytics event named eventId. event
 * writes string parameters and eventNum writes integer ones.
 */
package com.ew.nativead.card.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseHandler {
    fun event(context: Context, eventId: String, map: Map<String, String>) {
        val bundle = Bundle()
        // Entries whose value is null are left out of the bundle.
        map.keys.forEach { key ->
            val value = map[key]
            if (value != null) {
                bundle.putString(key, value)
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventId, bundle)
    }

    fun eventNum(context: Context, eventId: String, map: Map<String, Int>) {
        val bundle = Bundle()
        map.keys.forEach { key ->
            val value = map[key]
            if (value != null) {
                bundle.putInt(key, value)
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventId, bundle)
    }
}
