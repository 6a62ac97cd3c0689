/*
 * Maps TbImageObj rows to and from the tb_image table, keyed by the code column. add inserts a
 * full row. change and changeFinish update chosen columns of the row with a given code and set
 * changeAt to the current time. getByName and getCodeList read rows back through the same database
 * accessor. Booleans are stored as integers and read back as nonzero tests.
 */
package cn.weltalia.app.no.war.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.tjbaobao.framework.base.BaseApplication
import com.tjbaobao.framework.database.TJDataBaseHelper

/**
 * Reads and writes tb_image through the app's one database, so the writes join a transaction
 * begun on TJDataBaseHelper's database.
 */
object TbImageDAO {
    private const val TABLE = "tb_image"

    /**
     * A getter, not a stored field, so each access calls TJDataBaseHelper.create with the
     * application context again.
     */
    private val database: SQLiteDatabase
        get() = TJDataBaseHelper.create(BaseApplication.context).database

    fun getCodeList(): List<String> {
        val list = ArrayList<String>()
        // use closes the cursor even if reading throws. With no ORDER BY, the codes come in
        // whatever order SQLite returns the rows.
        database.query(TABLE, arrayOf("code"), null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        }
        return list
    }

    fun add(obj: TbImageObj) {
        val values = ContentValues()
        values.put("code", obj.code)
        values.put("data", obj.data)
        values.put("nameMap", obj.nameMap)
        values.put("isBuy", obj.isBuy)
        values.put("lockType", obj.lockType)
        values.put("version", obj.version)
        values.put("isLocal", obj.isLocal)
        values.put("isFinish", obj.isFinish)
        values.put("maxSize", obj.maxSize)
        values.put("type", obj.type)
        values.put("showAt", obj.showAt)
        values.put("createAt", obj.createAt)
        values.put("changeAt", obj.changeAt)
        // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
        database.insert(TABLE, null, values)
    }

    fun change(code: String, data: String, nameMap: String, lockType: Int) {
        val values = ContentValues()
        values.put("data", data)
        values.put("nameMap", nameMap)
        values.put("lockType", lockType)
        values.put("changeAt", System.currentTimeMillis())
        // Updates every row whose code matches. With no match nothing changes, and no row is
        // created.
        database.update(TABLE, values, "code=?", arrayOf(code))
    }

    /**
     * The row whose code is the given level name, or null when there is none.
     */
    fun getByName(name: String): TbImageObj? {
        // Selecting all columns lets read find each one by name. Only the first matching row is
        // read.
        database.query(TABLE, null, "code=?", arrayOf(name), null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) read(cursor) else null
        }
    }

    fun changeFinish(name: String, isFinish: Boolean) {
        val values = ContentValues()
        values.put("isFinish", isFinish)
        values.put("changeAt", System.currentTimeMillis())
        database.update(TABLE, values, "code=?", arrayOf(name))
    }

    private fun read(cursor: Cursor): TbImageObj {
        // A NULL text column reads as an empty string. getColumnIndexOrThrow throws if the cursor
        // lacks the column.
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column)) ?: ""
        fun number(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        return TbImageObj().apply {
            code = text("code")
            data = text("data")
            nameMap = text("nameMap")
            // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
            isBuy = number("isBuy") != 0L
            lockType = number("lockType").toInt()
            version = number("version").toInt()
            isLocal = number("isLocal") != 0L
            isFinish = number("isFinish") != 0L
            maxSize = number("maxSize").toInt()
            type = number("type").toInt()
            showAt = number("showAt")
            createAt = number("createAt")
            changeAt = number("changeAt")
        }
    }
}
