/*
 * Stand-in for the Mi game centre SDK (com.xiaomi.gamecenter.sdk.MiCommplatform): no Xiaomi service or
 * account app is reached. Init keeps the app info and reports that it finished; login answers only after
 * Init and the user's agreement, with a local account whose uid is made once per install; the exit call
 * shows a plain confirmation dialog and reports the choice. Results arrive on the main thread, later, as
 * from the real SDK.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";

    /** Result codes of this stand-in. */
    public static final int INIT_SUCCESS = 0;
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_NOT_INIT = -1;
    public static final int LOGIN_NOT_AGREED = -2;
    public static final int EXIT_CONFIRM = 10001;
    public static final int EXIT_CANCEL = 10002;

    private static MiCommplatform instance;

    private final Application app;
    private final MiAppInfo appInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean agreed = false;

    private MiCommplatform(Application app, MiAppInfo appInfo) {
        this.app = app;
        this.appInfo = appInfo;
    }

    public static void Init(Application app, MiAppInfo appInfo, final OnInitProcessListener listener) {
        instance = new MiCommplatform(app, appInfo);
        Log.i(TAG, "Init appId=" + appInfo.getAppId());
        instance.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), INIT_SUCCESS);
                listener.onMiSplashEnd();
            }
        });
    }

    /** The platform made by Init; before Init, one that refuses to log in. */
    public static MiCommplatform getInstance() {
        if (instance == null) {
            Log.w(TAG, "getInstance before Init");
            return new MiCommplatform(null, null);
        }
        return instance;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void onUserAgreed(Activity activity) {
        agreed = true;
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        MiAccountInfo account = null;
        if (app == null) {
            code = LOGIN_NOT_INIT;
        } else if (!agreed) {
            code = LOGIN_NOT_AGREED;
        } else {
            SharedPreferences sp = app.getSharedPreferences("mi_game_center", Context.MODE_PRIVATE);
            String uid = sp.getString("uid", null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                sp.edit().putString("uid", uid).apply();
            }
            account = new MiAccountInfo(uid, UUID.randomUUID().toString());
            code = LOGIN_SUCCESS;
        }
        Log.i(TAG, "miLogin code=" + code);
        final MiAccountInfo result = account;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, result);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit(EXIT_CONFIRM))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onExit(EXIT_CANCEL))
                .show();
    }
}
