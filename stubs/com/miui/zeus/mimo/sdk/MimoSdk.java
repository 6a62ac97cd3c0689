package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the MIMO ad SDK (com.miui.zeus.mimo.sdk) that MIHandler calls. Its ads load at
 * once (on the main thread) once the SDK is initialised with an app id and the code is not empty;
 * a shown ad runs through its listener's sequence as a real one would. Nothing is fetched.
 */
public final class MimoSdk {

    static final String TAG = "MimoSdk";
    /** How long a shown video, interstitial or splash stays up, in ms. */
    static final long SHOW_TIME = 1000;

    private static String appId;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MimoSdk() {
    }

    public static void init(Context context, String appId) {
        MimoSdk.appId = appId;
        Log.i(TAG, "init " + context.getPackageName() + " appId:" + appId);
    }

    public static void setDebugOn(boolean on) {
        Log.i(TAG, "debug:" + on);
    }

    public static void setStagingOn(boolean on) {
        Log.i(TAG, "staging:" + on);
    }

    /** Why an ad of this code cannot load, or null when it can. */
    static String loadError(String code) {
        if (appId == null || appId.isEmpty()) {
            return "sdk not initialized";
        }
        if (code == null || code.isEmpty()) {
            return "empty ad code";
        }
        return null;
    }

    static void post(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }
}
