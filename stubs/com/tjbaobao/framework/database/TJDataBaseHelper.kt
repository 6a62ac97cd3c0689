// Stand-in for com.tjbaobao.framework.database.TJDataBaseHelper (framework not available): one
// SQLite database per application, created and upgraded through the DataBaseImp set beforehand.
package com.tjbaobao.framework.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tjbaobao.framework.imp.DataBaseImp

class TJDataBaseHelper private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "tj_database.db"
        private const val DATABASE_VERSION = 1

        private var dataBaseImp: DataBaseImp? = null
        private var helper: TJDataBaseHelper? = null

        /** Must be called before the database is first opened. */
        @JvmStatic
        fun setDataBaseImp(imp: DataBaseImp) {
            dataBaseImp = imp
        }

        /** The one helper of the running application. */
        @JvmStatic
        @Synchronized
        fun create(context: Context): TJDataBaseHelper {
            val appContext = context.applicationContext ?: context
            val current = helper
            if (current != null && current.appContext === appContext) {
                return current
            }
            return TJDataBaseHelper(appContext).also { helper = it }
        }
    }

    /** The writable database, opened (and created) on first use. */
    val database: SQLiteDatabase
        get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        dataBaseImp?.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        dataBaseImp?.onUpgrade(db, oldVersion, newVersion)
    }
}
