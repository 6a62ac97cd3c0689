// Stand-in for com.tjbaobao.framework.utils.ImageUtil (framework not available): saves a bitmap to a
// file.
package com.tjbaobao.framework.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtil {

    /** Writes [bitmap] to [path] (JPEG for .jpg/.jpeg, else PNG), creating its folders. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean {
        val format = if (path.endsWith(".jpg", true) || path.endsWith(".jpeg", true)) {
            Bitmap.CompressFormat.JPEG
        } else {
            Bitmap.CompressFormat.PNG
        }
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(format, 100, it) }
        } catch (e: IOException) {
            LogUtil.exception(e)
            false
        }
    }
}
