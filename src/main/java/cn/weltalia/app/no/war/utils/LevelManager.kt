/*
 * Holds the level position for the whole process: the level lists (LevelResInfo) and the current
 * type, index and last type (LevelConfigInfo). Both are loaded once in the object's init from
 * AppConfigUtil, and the lists come from the level.config asset when nothing is cached. The read
 * accessors combine the two into a level name, number or title. advanceLevel and setLevelType
 * change the position and save the config back as JSON, so each change survives a restart.
 */
package cn.weltalia.app.no.war.utils

import androidx.annotation.Keep
import androidx.annotation.StringRes

import cn.weltalia.app.no.war.info.LevelConfigInfo
import cn.weltalia.app.no.war.info.LevelResInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.logic.pop.sudoku.brain.mi.R
import com.tjbaobao.framework.utils.FileUtil
import com.tjbaobao.framework.utils.Tools
import com.selvinor.adeasy.ADEasy

object LevelManager {

    @Keep
    @JvmField
    var levelResInfo: LevelResInfo
    @Keep
    @JvmField
    var levelConfigInfo : LevelConfigInfo

    init {
        // Cached list JSON wins over the asset; the asset is read only when nothing is cached, and
        // its text is then cached for later launches.
        var json: String? = AppConfigUtil.LEVEL_RES_JSON.value()
        if(json == null) {
            val inputStream = Tools.getAssetsInputSteam("level.config")
            inputStream?.run {
                json = FileUtil.Reader.readToText(this)
                AppConfigUtil.LEVEL_RES_JSON.value(json)
            }
        }
        levelResInfo = if(json != null) {
            // A null parse result falls back to an empty LevelResInfo, so levelResInfo is never
            // null.
            Gson().fromJson<LevelResInfo>(json, object : TypeToken<LevelResInfo>() {}.type) ?: LevelResInfo()
        }else {
            LevelResInfo()
        }
        val configJson: String? = AppConfigUtil.LEVEL_CONFIG_JSON.value()
        // On first launch a default config is created and saved at once, so later launches take
        // the parse branch.
        if(configJson == null) {
            levelConfigInfo = LevelConfigInfo()
            AppConfigUtil.LEVEL_CONFIG_JSON.value(Gson().toJson(levelConfigInfo))
        }else {
            levelConfigInfo = Gson().fromJson<LevelConfigInfo>(configJson,object : TypeToken<LevelConfigInfo>() {}.type) ?: LevelConfigInfo()
        }
    }

    val levelName : String get() {
        return levelResInfo.getLevel(levelConfigInfo.type, levelConfigInfo.index)
    }

    fun getLevelIndex() : Int {
        return levelConfigInfo.index
    }

    val levelNumber : Int get() {
        val previousLevelTotal = levelResInfo.getLevelSize(getLevelType())
        // Example: if getLevelSize returns 30 for the current type and the index is 4, the level
        // number is 35; the +1 makes numbering start at 1.
        return previousLevelTotal + getLevelIndex() + 1
    }

    fun getLevelType() : Int {
        return levelConfigInfo.type
    }

    @StringRes
    fun getLevelTitleRes() : Int {
        var res = R.string.game_level_str_0
        when (levelConfigInfo.type) {
            LevelConfigInfo.LEVEL_BASE -> res = R.string.game_level_str_0
            LevelConfigInfo.LEVEL_1 -> res = R.string.game_level_str_1
            LevelConfigInfo.LEVEL_2 -> res = R.string.game_level_str_2
            LevelConfigInfo.LEVEL_3 -> res = R.string.game_level_str_3
        }
        return res
    }

    fun hasMoreBaseLevels(): Boolean {
        // With 20 base levels, index 18 gives true and index 19 gives false; for any other type
        // the result is always false.
        return levelConfigInfo.type == LevelConfigInfo.LEVEL_BASE && levelConfigInfo.index < levelResInfo.base.size - 1
    }

    fun isTutorialLevel(): Boolean {
        return levelConfigInfo.type == LevelConfigInfo.LEVEL_BASE &&
            getLevelIndex() < ADEasy.getOLParameter("tutorialsLevel").getInt(10)
    }

    fun advanceLevel() : String {
        val index = levelConfigInfo.index
        // The size comes from lastType, not type; an unknown lastType gives 0.
        val size =
            when (levelConfigInfo.lastType) {
                LevelConfigInfo.LEVEL_BASE -> levelResInfo.base.size
                LevelConfigInfo.LEVEL_1 -> levelResInfo.level1.size
                LevelConfigInfo.LEVEL_2 -> levelResInfo.level2.size
                LevelConfigInfo.LEVEL_3 -> levelResInfo.level3.size
                else -> 0
            }
        // At the last index of type 3 nothing advances.
        if(levelConfigInfo.lastType == levelConfigInfo.type) {
            // Example: with 20 entries and index 19, the type moves up by one and the index is not
            // touched here. With size 0 the test index >= -1 always holds.
            if(index >= size - 1) {
                if(levelConfigInfo.type < LevelConfigInfo.LEVEL_3) {
                    levelConfigInfo.type += 1
                }
            }else {
                levelConfigInfo.addLevel()
            }
        }
        // When type was changed without lastType, nothing advances; this call only aligns lastType
        // with type before saving.
        levelConfigInfo.lastType =  levelConfigInfo.type
        AppConfigUtil.LEVEL_CONFIG_JSON.value(Gson().toJson(levelConfigInfo))
        return levelName
    }

    fun setLevelType(type:Int) {
        // Setting both type and lastType makes the next advanceLevel step within the new type; the
        // index keeps its value.
        AppConfigUtil.CAN_SHOW_LEVEL_TYPE_TIP.value(false)
        levelConfigInfo.type = type
        levelConfigInfo.lastType = type
        AppConfigUtil.LEVEL_CONFIG_JSON.value(Gson().toJson(levelConfigInfo))
    }
}
