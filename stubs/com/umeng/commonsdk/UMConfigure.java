package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's common SDK configuration (com.umeng.commonsdk.UMConfigure), which
 * UmengHelper calls to start Umeng. It only logs the start; nothing is sent anywhere.
 */
public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + context.getPackageName() + " key:" + appKey + " channel:" + channel + " device:" + deviceType);
    }
}
