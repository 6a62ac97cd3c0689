/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), for compilation only:
 * the build moves it off the run-time class path, so the native card finds no Firebase and sends it
 * nothing. logEvent only writes the event to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
