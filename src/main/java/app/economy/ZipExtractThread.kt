/*
 * Extracts a password-protected zip archive on its own thread and reports the outcome once through
 * the callback, on that same thread.
 */
package app.economy

import com.tjbaobao.framework.utils.LogUtil
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException

class ZipExtractThread(
        private val resPath:String,
        private val password:String,
        private val outFolder:String,
        private val function:(isSuccess:Boolean)->Unit
) : Thread(){
    override fun run() {
        val zipFile = ZipFile(resPath)
        zipFile.setPassword(password.toCharArray())
        var isSuccess = false
        // An invalid archive or a ZipException during extraction leaves isSuccess false, and the
        // callback still runs.
        if(zipFile.isValidZipFile()){
            try {
                zipFile.extractAll(outFolder)
                isSuccess = true
            } catch (e: ZipException) {
                e.printStackTrace()
                LogUtil.exception(e)
            }
        }
        function(isSuccess)
    }
}
