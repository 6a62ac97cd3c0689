// Stand-in for com.tjbaobao.framework.utils.ConstantUtil (framework not available): the app's
// directories, each created on demand and ending in a separator.
package com.tjbaobao.framework.utils

import com.tjbaobao.framework.base.BaseApplication
import java.io.File

object ConstantUtil {

    /** The app's private files directory. */
    @JvmStatic
    fun getFilesPath(): String = dir(BaseApplication.context.filesDir)

    /** Where the image resources are unpacked. */
    @JvmStatic
    fun getImageFilesPath(): String = dir(File(BaseApplication.context.filesDir, "image"))

    /** The app's own directory on shared storage, or the files directory when there is none. */
    @JvmStatic
    fun getMyAppPath(): String =
        dir(BaseApplication.context.getExternalFilesDir(null) ?: BaseApplication.context.filesDir)

    private fun dir(file: File): String {
        file.mkdirs()
        return file.absolutePath + File.separator
    }
}
