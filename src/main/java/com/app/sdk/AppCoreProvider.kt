package com.app.sdk

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import io.paperdb.Paper

/**
 * Sets up the app core and Paper when the process starts, before any activity, the way SDKs do it
 * without an Application of their own. It serves no data.
 */
class AppCoreProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val context = context!!
        AppCore.init(context.applicationContext as Application)
        Paper.init(context)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
