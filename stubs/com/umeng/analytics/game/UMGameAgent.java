/*
 * Stand-in for Umeng's game analytics agent (com.umeng.analytics.game.UMGameAgent). No Umeng service is
 * reached here: each game event (level start, fail and finish, item use and purchase, bonus) is recorded
 * through the MobclickAgent stand-in, kept in memory and logged.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns each game call into an event named after the method, with its arguments as ordered
 * key-value pairs, and records it through MobclickAgent; a call before init logs a warning and is
 * still recorded, with a null context.
 */
public class UMGameAgent {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Log.i("UMGameAgent", "init");
    }

    private static void game(String id, Object... keyValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) values.put((String) keyValues[i], keyValues[i + 1]);
        if (appContext == null) {
            Log.w("UMGameAgent", id + " before init");
        }
        MobclickAgent.onEventObject(appContext, id, values);
    }

    public static void startLevel(String level) {
        game("startLevel", "level", level);
    }

    public static void failLevel(String level) {
        game("failLevel", "level", level);
    }

    public static void finishLevel(String level) {
        game("finishLevel", "level", level);
    }

    public static void use(String item, int number, double price) {
        game("use", "item", item, "number", number, "price", price);
    }

    public static void buy(String item, int number, double price) {
        game("buy", "item", item, "number", number, "price", price);
    }

    public static void bonus(int coin, int trigger) {
        game("bonus", "coin", coin, "trigger", trigger);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
