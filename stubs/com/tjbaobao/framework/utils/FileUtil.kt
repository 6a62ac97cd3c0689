// Stand-in for com.tjbaobao.framework.utils.FileUtil (framework not available): reading a stream as
// text and copying a stream into a file.
package com.tjbaobao.framework.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtil {

    /** Copies [input] into [toPath], creating its folders, and closes [input]; false when there is nothing to copy or it fails. */
    @JvmStatic
    fun copyFile(input: InputStream?, toPath: String): Boolean {
        if (input == null) return false
        return try {
            val file = File(toPath)
            file.parentFile?.mkdirs()
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            true
        } catch (e: IOException) {
            LogUtil.exception(e)
            false
        }
    }

    object Reader {
        /** The whole stream as UTF-8 text; the stream is closed. */
        @JvmStatic
        fun readToText(input: InputStream): String = input.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
