/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent). No Umeng service is reached
 * here: every reported event is kept in memory, in order, and written to the log, so that the app's
 * statistics calls run and can be read back.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** One reported event: its id and its values (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, Object> values;

        Event(String id, Map<String, ?> values) {
            this.id = id;
            this.values = values == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
        }

        @Override
        public String toString() {
            return id + " " + values;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    static synchronized void record(String id, Map<String, ?> values) {
        Event event = new Event(id, values);
        events.add(event);
        Log.i(TAG, "event " + event);
    }

    /** The events reported so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess: " + getEvents().size() + " events kept");
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("label", label);
        record(eventId, values);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, map);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record(eventId, map);
    }
}
