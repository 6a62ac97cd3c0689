package com.selvinor.adeasy.info

/**
 * One online parameter as the server sent it (text, or null when absent). Each typed read gives
 * the caller's default when the value is absent or does not parse.
 */
class OLParameter(private val value: String?) {

    fun getString(def: String): String {
        return if (value.isNullOrEmpty()) def else value
    }

    fun getInt(def: Int): Int {
        return value?.trim()?.toIntOrNull() ?: def
    }

    fun getLong(def: Long): Long {
        return value?.trim()?.toLongOrNull() ?: def
    }
}
