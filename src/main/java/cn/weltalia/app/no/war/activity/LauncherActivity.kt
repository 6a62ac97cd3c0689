/*
 * Shows the launch screen and opens MainActivity once three things have happened: the privacy
 * dialog is accepted or not needed, the splash finishes, and the bundled image packs are imported.
 * onInitView shows either the privacy dialog or the splash. onLoadData runs the asset import on
 * the IO thread at the same time. Each branch sets its flag on the main thread and calls
 * toIndexActivity, which launches only when every flag is set, and only once. Imported items go
 * into the image table through TbImageDAO, and rows whose code already exists are updated.
 */
package cn.weltalia.app.no.war.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import app.BuildConfig
import app.economy.ZipUtil
import cn.weltalia.app.no.war.AppActivity
import cn.weltalia.app.no.war.MainActivity
import cn.weltalia.app.no.war.R
import cn.weltalia.app.no.war.database.TbImageDAO
import cn.weltalia.app.no.war.database.TbImageObj
import cn.weltalia.app.no.war.info.ConfigInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import com.google.gson.Gson
import com.tjbaobao.framework.base.BaseApplication
import com.tjbaobao.framework.database.TJDataBaseHelper
import com.tjbaobao.framework.utils.ConstantUtil
import com.tjbaobao.framework.utils.FileUtil
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import com.tjbaobao.framework.utils.Tools
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.listener.ADEasySplashListener
import com.selvinor.common.PrivacyDialog

class LauncherActivity : AppActivity() {
    /**
     * These flags gate the launch. toIndexActivity needs isShowPrivacy, isShowSplash and
     * isLoadData all true, and isCanStartActivity still true. It then clears isCanStartActivity,
     * so a repeated caller, such as a later zip's onFinish, cannot start MainActivity a second
     * time.
     */
    private var isLoadData = false
    private var isShowPrivacy = false
    private var isShowSplash = false
    private var isCanStartActivity = true
    /**
     * Taken when the activity object is built. toIndexActivity subtracts the elapsed time from
     * 1400 ms, so the launcher stays up for about that long in total.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Runs on the IO thread. Each zip listed in local.config is copied from assets into the files
     * path and extracted into the image files path. The callback runs once for each zip, after its
     * items are imported if it extracted, and once more if reading or parsing throws. It does not
     * run if the asset is missing or resZipList is empty.
     */
    private fun loadLocalData(onFinish:() ->Unit){
        RxJavaUtil.runOnIOThread(object : RxJavaUtil.IOTask<Any?> {
            override fun onIOThread() {
                val inputStream = Tools.getAssetsInputSteam("local.config")
                inputStream?.let {
                    try {
                        val text = FileUtil.Reader.readToText(inputStream)
                        val config = Gson().fromJson(text,ConfigInfo::class.java)
                        config?.let {
                            // extractZip is given a file path, so each asset is first copied into
                            // the files path under its own name.
                            for(resZip in config.resZipList){
                                val inputPath = ConstantUtil.getFilesPath()+resZip
                                val imageFilesPath = ConstantUtil.getImageFilesPath()
                                FileUtil.copyFile(Tools.getAssetsInputSteam(resZip),
                                    inputPath)
                                // onFinish runs once per zip, so with two zips it runs twice; only
                                // the first call that finds every other flag set goes on to
                                // launch.
                                ZipUtil.extractZip(inputPath, "YOUR_ZIP_PASSWORD", imageFilesPath) {
                                    if (it){
                                        loadLocalItemData(config,TbImageObj.TYPE_1)
                                    }
                                    onFinish()
                                }
                            }
                        }
                    }catch (e: Exception){
                        // A failure still reports completion, so isLoadData is set and the
                        // launcher is not left waiting for data.
                        LogUtil.exception(e)
                        onFinish()
                    }
                }
            }
        })
    }

    /**
     * Imports the config's items into the image table inside one transaction. The code list is
     * read once before the loop and decides between insert and update. New rows start unbought,
     * unfinished and local, with maxSize equal to the item's data size; for example, an item with
     * 64 data entries gets maxSize 64. For an existing code, only data, nameMap and lockType are
     * rewritten, so its isBuy and isFinish values are kept.
     */
    internal fun loadLocalItemData(info:ConfigInfo,type:Int){
        val helper = TJDataBaseHelper.create(BaseApplication.context)
        val database = helper.database
        val codeList = TbImageDAO.getCodeList()
        AppConfigUtil.RES_VERSION.value(0)
        if (AppConfigUtil.RES_VERSION.value() < info.version){
            AppConfigUtil.RES_VERSION.value(info.version)
            database.beginTransaction()
            for (itemInfo in info.itemList) {
                if(!codeList.contains(itemInfo.name)){
                    val tbImageObj = TbImageObj()
                    tbImageObj.code = itemInfo.name
                    tbImageObj.data = Gson().toJson(itemInfo.data)
                    tbImageObj.isBuy =  false
                    tbImageObj.lockType = itemInfo.lockType
                    tbImageObj.isFinish = false
                    tbImageObj.maxSize = itemInfo.data.size
                    tbImageObj.isLocal = true
                    tbImageObj.type = type
                    tbImageObj.showAt = itemInfo.showAt
                    tbImageObj.version = info.version
                    tbImageObj.nameMap =  Gson().toJson(itemInfo.nameMap)
                    tbImageObj.createAt = System.currentTimeMillis()
                    tbImageObj.changeAt = System.currentTimeMillis()
                    TbImageDAO.add(tbImageObj)
                }else{
                    TbImageDAO.change(itemInfo.name,Gson().toJson(itemInfo.data),Gson().toJson(itemInfo.nameMap),itemInfo.lockType)
                }
            }
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    private fun toIndexActivity(){
        if(isCanStartActivity&&isShowPrivacy&&isShowSplash&&isLoadData){
            isCanStartActivity = false
            // Example: if the last flag is set 900 ms after startTime, the post waits 500 ms.
            // After 1400 ms the delay is negative, and Handler treats it as zero.
            val diffTime = System.currentTimeMillis() - startTime
            handler.postDelayed(object : Runnable {
                override fun run() {
                    startActivity(MainActivity::class.java)
                    // Finishing removes the launcher, so going back from MainActivity does not
                    // return here.
                    finish()
                }
            },1400-diffTime)
        }
    }

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        adEasy.isAutoLoadAD(false)
        if("mi" == "OPPO"){
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // OPPO 渠道前置获取相应权限
            if (!ADEasyTools.hasPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ADEasyTools.requestPermission(
                    this,
                    arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }
    }

    override fun onInitView() {
        setContentView(com.logic.pop.sudoku.brain.mi.R.layout.launcher_activity_layout)
        // The dialog appears only outside isJinJianModel builds, and only until it is accepted
        // once, because onAccept stores false. In this branch the splash is marked done without
        // being shown.
        if (!BuildConfig.isJinJianModel && AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value()) {
            isShowSplash = true
            PrivacyDialog.show(this, object : PrivacyDialog.Callback {
                override fun onAccept() {
                    AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.setValue(false)
                    isShowPrivacy = true
                    toIndexActivity()
                }

                override fun onExit() {
                    // No flag is set on this path, so toIndexActivity is never reached from it.
                    onBackPressed()
                }
            })
        } else {
            isShowPrivacy = true
            // The result is ignored: success and failure both count as the splash being done.
            adEasy.showSplash(findViewById<FrameLayout>(R.id.splashLayout), object : ADEasySplashListener{
                override fun onFinish(result: Boolean) {
                    isShowSplash = true
                    toIndexActivity()
                }
            })
        }
        // isJinJianModel 时隐藏“软著”文本
        if (BuildConfig.isJinJianModel) {
            val tvRuanzhu = findViewById<TextView>(R.id.tvRuanzhu)
            tvRuanzhu.visibility = View.INVISIBLE
        }
    }



    /**
     * Data loading runs in parallel with the dialog or splash; whichever finishes last triggers
     * the launch. Its end is handed to the main thread, where the other flags are set.
     */
    override fun onLoadData() {
        loadLocalData{
            runOnUiThread {
                isLoadData = true
                toIndexActivity()
            }
        }
    }
}
