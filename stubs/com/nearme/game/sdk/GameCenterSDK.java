/*
 * Stand-in for the OPPO game SDK (com.nearme.game.sdk.GameCenterSDK), for compilation only: the build moves
 * it off the run-time class path, so this "mi" build finds no OPPO SDK. Init keeps the secret; the exit
 * call asks with a plain dialog and calls back only on confirmation.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
    private static final GameCenterSDK instance = new GameCenterSDK();
    private static String secret;

    public static void init(String appSecret, Application app) {
        secret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.exitGame())
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void jumpLeisureSubject() {
        Log.i("GameCenterSDK", "jumpLeisureSubject");
    }
}
