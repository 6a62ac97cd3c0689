/*
 * Each Item picks its preference type from the runtime class of its default. A Boolean, Int or
 * Long default reads and writes that type, and any other default, null included, reads as a
 * String. Every read and write goes to the same preferences file with nothing cached, so a write
 * is seen by the next read of the same key.
 */
package cn.weltalia.app.no.war.utils

import android.content.Context
import android.content.SharedPreferences

import com.tjbaobao.framework.base.BaseApplication

/**
 * The game's stored settings and counters, one typed item per key, kept in the app's shared
 * preferences. An item reads its default until a value has been stored under its key.
 */
object AppConfigUtil {

    @JvmField val SETTING_MUSIC_SWITCH = Item("SETTING_MUSIC_SWITCH", true)
    @JvmField val SETTING_SOUND_SWITCH = Item("SETTING_SOUND_SWITCH", true)
    @JvmField val SETTING_SHOCK_SWITCH = Item("SETTING_SHOCK_SWITCH", true)
    @JvmField val CAN_SHOW_PRIVACY_DIALOG = Item("CAN_SHOW_PRIVACY_DIALOG", true)
    @JvmField val CAN_SHOW_TUTORIALS = Item("CAN_SHOW_TUTORIALS", true)
    /**
     * Unlike the other tutorial flags, this one starts false.
     */
    @JvmField val CAN_SHOW_TUTORIALS_2 = Item("CAN_SHOW_TUTORIALS_2", false)
    @JvmField val CAN_SHOW_TUTORIALS_3 = Item("CAN_SHOW_TUTORIALS_3", true)
    @JvmField val CAN_SHOW_LEVEL_TYPE_TIP = Item("CAN_SHOW_LEVEL_TYPE_TIP", true)
    @JvmField val CAN_RATE_1 = Item("CAN_RATE_1", true)
    @JvmField val CAN_RATE_2 = Item("CAN_RATE_2", true)
    @JvmField val RES_VERSION = Item("RES_VERSION", 0)
    /**
     * With a null default these items read as String, and they return null until a string is
     * stored.
     */
    @JvmField val LEVEL_RES_JSON = Item<String?>("LEVEL_RES_JSON", null)
    @JvmField val LEVEL_CONFIG_JSON = Item<String?>("LEVEL_CONFIG_JSON", null)
    /**
     * The L suffix matters: with a plain 0 the item would be Int-typed and read through getInt.
     */
    @JvmField val COIN_NOW_MASTER = Item("COIN_NOW_MASTER", 0L)
    @JvmField val HP_NOW_MASTER = Item("HP_NOW_MASTER", 0)
    @JvmField val OFFLINE_LAST_TIME = Item("OFFLINE_LAST_TIME", 0L)
    @JvmField val OFFLINE_COIN = Item("OFFLINE_COIN", 0)
    // Max HP is the HP talent level, and level 1 of each coin talent is what earns any coins.
    @JvmField val TALENTS_HP = Item("TALENTS_HP", 1)
    @JvmField val TALENTS_LUCKY = Item("TALENTS_LUCKY", 0)
    @JvmField val TALENTS_SKILL1 = Item("TALENTS_SKILL1", 0)
    @JvmField val TALENTS_SKILL2 = Item("TALENTS_SKILL2", 0)
    @JvmField val TALENTS_COIN_OFFLINE = Item("TALENTS_COIN_OFFLINE", 1)
    @JvmField val TALENTS_COIN_ONLINE = Item("TALENTS_COIN_ONLINE", 1)
    // The charges a skill starts with once unlocked: as many as one watched video buys.
    @JvmField val SKILL_TIP_NUM = Item("SKILL_TIP_NUM", 3)
    @JvmField val SKILL_BOMB_NUM = Item("SKILL_BOMB_NUM", 1)

    private val preferences: SharedPreferences
        get() = BaseApplication.context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    class Item<T>(private val key: String, private val default: T) {

        var value: T
            @JvmName("readValue") get() = getValue()
            // The JvmName annotations keep the property accessors from clashing on the JVM with
            // the getValue and setValue functions below.
            @JvmName("writeValue") set(value) = setValue(value)

        fun value(): T = getValue()

        // The cast to R is unchecked, so a wrong R fails where the caller uses the result, not
        // here.
        @Suppress("UNCHECKED_CAST")
        @JvmName("valueAs")
        fun <R> value(): R = getValue() as R

        fun value(value: T) = setValue(value)

        @Suppress("UNCHECKED_CAST")
        fun getValue(): T {
            // An unset key returns the default object itself, so the typed getters below only run
            // for stored keys.
            if (!preferences.contains(key)) return default
            // The branch follows the default's class. Per SharedPreferences, reading a key stored
            // under another type throws ClassCastException.
            return when (default) {
                is Boolean -> preferences.getBoolean(key, default)
                is Int -> preferences.getInt(key, default)
                is Long -> preferences.getLong(key, default)
                else -> preferences.getString(key, null)
            } as T
        }

        fun setValue(value: T) {
            val editor = preferences.edit()
            when (value) {
                // Writing null removes the key, so the next read returns the default again.
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value.toString())
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the new value.
            editor.apply()
        }
    }
}
