/*
 * Stand-in for the vivo union SDK (com.vivo.unionsdk.open.VivoUnionSDK), for compilation only: the build
 * moves it off the run-time class path, so this "mi" build finds no vivo SDK. Init keeps the app id; the
 * exit call asks with a plain dialog and reports either answer.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

public class VivoUnionSDK {
    private static String appId;

    public static void initSdk(Application app, String id, boolean debug) {
        appId = id;
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
