/*
 * Stand-in for the A/B test and event SDK (com.selvinor.ab.test.ABTest): no test server is reached.
 * init keeps whether the user is new; every event is kept in memory, in order, and written to the log.
 */
package com.selvinor.ab.test;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ABTest {
    private static final String TAG = "ABTest";
    private static final ABTest instance = new ABTest();

    /** One event: its name and its values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, ?> values) {
            this.name = name;
            this.values = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private boolean newUser;

    public static void init(Application app, boolean isNewUser) {
        instance.newUser = isNewUser;
        Log.i(TAG, "init newUser=" + isNewUser);
    }

    public static ABTest getInstance(Context context) {
        return instance;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** The events so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String name, Map<String, ?> values) {
        Event event = new Event(name, values);
        events.add(event);
        Log.i(TAG, "event " + event);
    }

    public void event(String name, String value) {
        record(name, Collections.singletonMap("value", value));
    }

    public void event(String name, int value) {
        record(name, Collections.singletonMap("value", value));
    }

    public void event(String name, Map<String, String> values) {
        record(name, values);
    }
}
