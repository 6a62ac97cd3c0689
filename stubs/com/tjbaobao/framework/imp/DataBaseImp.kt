// Stand-in for com.tjbaobao.framework.imp.DataBaseImp (framework not available): the schema the app
// hands to TJDataBaseHelper.
package com.tjbaobao.framework.imp

import android.database.sqlite.SQLiteDatabase

interface DataBaseImp {
    fun onCreate(db: SQLiteDatabase)

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}
