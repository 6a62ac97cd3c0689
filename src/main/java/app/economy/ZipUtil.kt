/*
 * Starts a ZipExtractThread and returns immediately; the callback runs on that thread.
 */
package app.economy

object ZipUtil {

    fun extractZip(resPath:String,password:String,outFolder:String,function:(isSuccess:Boolean)->Unit){
        ZipExtractThread(resPath,password,outFolder,function).start()
    }
}
