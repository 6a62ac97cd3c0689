/*
 * Persists ad events in an SQLite database so they survive the process until they are reported.
 * add inserts a row, getEvents reads the pending rows, and updateStatus marks a row by id. Before
 * init has run, every call does nothing and getEvents returns an empty list.
 */
package com.selvinor.adeasy.inner.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The ad events, kept in an SQLite table until they are reported. Opened by StorageInitializer.
 */
object EventAdStore {

    private const val TABLE = "event_ad"

    private var helper: SQLiteOpenHelper? = null

    fun init(context: Context) {
        // A repeated init closes the previous helper before replacing it. Using the application
        // context keeps the helper from holding an activity.
        helper?.close()
        helper = Helper(context.applicationContext)
    }

    fun add(info: EventAdInfo) {
        val db = helper?.writableDatabase ?: return
        val values = ContentValues()
        values.put("platform", info.getPlatform())
        values.put("type", info.getType())
        values.put("event", info.getEvent())
        values.put("status", info.getStatus())
        // The row id from insert is written back into info, so it can later be passed to
        // updateStatus.
        info.setId(db.insert(TABLE, null, values))
    }

    /** The pending events (status 0), oldest first. */
    fun getEvents(): List<EventAdInfo> {
        val db = helper?.readableDatabase ?: return emptyList()
        val list = mutableListOf<EventAdInfo>()
        // The column indexes read below follow the order of this projection array. use closes the
        // cursor even if reading throws.
        db.query(TABLE, arrayOf("id", "platform", "type", "event", "status"), "status = ?", arrayOf("0"),
                null, null, "id").use {
            while (it.moveToNext()) {
                val info = EventAdInfo()
                info.setId(it.getLong(0))
                info.setPlatform(it.getString(1))
                info.setType(it.getString(2))
                info.setEvent(it.getString(3))
                info.setStatus(it.getInt(4))
                list.add(info)
            }
        }
        return list
    }

    fun updateStatus(id: Long, status: Int) {
        val db = helper?.writableDatabase ?: return
        val values = ContentValues()
        values.put("status", status)
        db.update(TABLE, values, "id = ?", arrayOf(id.toString()))
    }

    private class Helper(context: Context) : SQLiteOpenHelper(context, "adeasy_event.db", null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("create table $TABLE (id integer primary key autoincrement, platform varchar, type varchar, event varchar, status integer default 0)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
