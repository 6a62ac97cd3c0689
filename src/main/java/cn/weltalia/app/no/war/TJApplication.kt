/*
 * Application entry point that performs one-time SDK setup and supplies the ad library's
 * configuration. onCreate finds the current process name and returns early for one named helper
 * process. Otherwise it registers the database schema, then initializes analytics, A/B testing,
 * the ad library and the union SDK in order. The ad library calls back into createAdPlatformConfig
 * for per-group ids, getCompleteLevel for progress and onInitAfter. onInitAfter updates the
 * offline reward time and configures the native ad card.
 */
package cn.weltalia.app.no.war

import app.economy.OfflineReward

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Process

import androidx.multidex.MultiDex

import cn.weltalia.app.no.war.utils.AppConfigUtil
import cn.weltalia.app.no.war.utils.LevelManager

import com.ew.nativead.card.NativeAdCardHelper
import com.tjbaobao.framework.base.BaseApplication
import com.tjbaobao.framework.database.TJDataBaseHelper
import com.tjbaobao.framework.imp.DataBaseImp
import com.selvinor.ab.test.ABTest
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.utils.ADEasyLog
import com.selvinor.adeasy.imp.ADEasyApplicationImp
import com.selvinor.adeasy.utils.UmengHelper
import com.selvinor.easy.union.UnionEasy
import com.umeng.analytics.game.UMGameAgent

class TJApplication : BaseApplication(), ADEasyApplicationImp {

    /**
     * Walks the running processes and returns the name of the one whose pid matches, or "" when
     * none does. An empty result never equals the skipped name, so setup then runs.
     */
    fun findProcessNameByPid(context: Context, pid: Int): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes: List<ActivityManager.RunningAppProcessInfo> = am.runningAppProcesses
        for (proInfo in processes) {
            if (proInfo.pid == pid) {
                return proInfo.processName
            }
        }
        return ""
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed after super.attachBaseContext so the base context is in place.
        MultiDex.install(base)
    }

    /**
     * Only one group key returns a config, and any other group gets null. Each addParameter pairs
     * an id with its slot name: video, banner, splash or ins_video.
     */
    override fun createAdPlatformConfig(group: String): PlatformConfig? {
        return when (group) {
            "byteDance" -> {
                AdConfig.createByteDance("YOUR_BYTEDANCE_APP_ID")
                    .addParameter("YOUR_BYTEDANCE_VIDEO_ID", "video")
                    .addParameter("YOUR_BYTEDANCE_BANNER_ID", "banner")
                    .addParameter("YOUR_BYTEDANCE_SPLASH_ID", "splash")
                    .addParameter("YOUR_BYTEDANCE_INS_VIDEO_ID", "ins_video")
            }
            else -> null
        }
    }

    override fun getCompleteLevel(): Int {
        return LevelManager.levelNumber
    }

    override fun onCreate() {
        super.onCreate()
        // The game center SDK process needs none of the app-wide setup
        if (findProcessNameByPid(this, Process.myPid()) == "cn.weltalia.pop.sudoku.brain.nearme.gamecenter:gcsdk") {
            return
        } else {
            // The table schema is registered before any SDK initialization.
            TJDataBaseHelper.setDataBaseImp(ImageTableDataBaseImp())
            UmengHelper.init(context, "YOUR_UMENG_APP_KEY", "mi", 1, null)
            // A user counts as new while CAN_SHOW_PRIVACY_DIALOG still reads true.
            val isNewUser = AppConfigUtil.CAN_SHOW_PRIVACY_DIALOG.value()
            ABTest.init(this, isNewUser)
            UMGameAgent.init(this)
            ADEasyLog.setDetailLevel(2)
            ADEasyLog.addFilterType(4, 200)
            // The channel is set before ADEasy.init, which receives this object as its application
            // callback.
            ADEasy.setChannel("mi")
            ADEasy.init(this, this)
            ADEasy.openLog()
            if ("mi" == "mi") {
                UnionEasy.initApplication(this)
            }
        }
    }

    override fun onInitAfter() {
        OfflineReward.updateOfflineTime()

        // Built-in card JSON with cn/en texts. The pkg value is chosen by comparing the channel
        // literal, so it takes the second package here.
        val cardConfig =
            """{"isOpen":true,"title":{"cn":"示例工作室出品","en":"More wonderful"},"button":{"cn":"马上开玩","en":"Play Now"},"adList":[{"weight":1,"pkg":"${if ("mi" == "Huawei") "org.example.sudoku.forum" else "com.example.forum.sudoku"}","title":{"cn":"数独大本营","en":"SudokuOur"},"desc":{"cn":"多人在线Pk,精品数独游戏社区","en":"Multiplayer online PK, boutique Sudoku game community"},"link":"market://details?id=com.example.forum.sudoku","img":"https://assets.example/SudokuWar/sudoku_pk_img_630.jpg"}],"loopCount":1}"""
        // Reads the "nativeAdConfig" online parameter with cardConfig passed to getString, and
        // hands the resulting string to the card helper.
        NativeAdCardHelper.initConfig(ADEasy.getOLParameter("nativeAdConfig").getString(cardConfig))
    }

    /**
     * Schema for tb_image, used when the database is first created. Because onUpgrade does
     * nothing, a version change leaves the existing table as it was.
     */
    class ImageTableDataBaseImp : DataBaseImp {

        override fun onCreate(db: SQLiteDatabase) {

            // code is a 36-character primary key. Flag columns default to 0 and type defaults to
            // 1, while lockType, maxSize and the three time columns have no default and stay null
            // until written.
            var sql = "create table " + "tb_image" + "( "
            sql += "code" + " varchar(36) Primary key,"
            sql += "data" + " varchar,"
            sql += "nameMap" + " varchar,"
            sql += "isBuy" + " integer default 0,"
            sql += "lockType" + " integer,"
            sql += "version" + " integer default 0,"
            sql += "isLocal" + " integer default 0,"
            sql += "isFinish" + " integer default 0,"
            sql += "playTime" + " integer default 0,"
            sql += "maxSize" + " integer,"
            sql += "type" + " integer default 1,"
            sql += "isPlaying" + " integer default 0,"
            sql += "showAt" + " long ,"
            sql += "createAt" + " long,"
            sql += "changeAt" + " long"
            sql += ");"


            db.execSQL(sql)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
