/*
 * Describes one upgradable talent for display: string and drawable resource ids for title,
 * subtitle and icon, plus current level, maximum level and coin cost. Each of the six factory
 * functions builds one talent the same way. It sets the id and resources, asks TalentManager for
 * the level pair, and then asks for the cost at the level just read. Level and cost are read once
 * at creation and copied into plain fields.
 */
package cn.weltalia.app.no.war.info

import app.economy.TalentManager
import com.logic.pop.sudoku.brain.mi.R

class TalentsInfo {
    companion object {
        /**
         * These ids are the keys that the factories pass to TalentManager.getLevelInfo and
         * getUpgradeCost.
         */
        const val ID_HP = 0
        const val ID_LUCKY = 1
        const val ID_SKILL_1 = 2
        const val ID_SKILL_2 = 3
        const val ID_COIN_OFFLINE = 4
        const val ID_COIN_ONLINE = 5;

        fun createHp() : TalentsInfo {
            // The id must be assigned before the lookups below, because both read talentsInfo.id.
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_HP;
            talentsInfo.subTitleId = R.string.talents_hp_subTitle;
            talentsInfo.titleId = R.string.talents_hp_title;
            talentsInfo.iconId = R.drawable.ic_skill_1;
            // The result is read as index 0 for the current level and index 1 for the maximum
            // level. Fewer than two elements makes the indexing throw.
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            // The cost depends on the level assigned just above, so this step must come after it.
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }

        /**
         * The steps are the same as in createHp, with only the id and resources different. Icon
         * numbers run one ahead of ids, so id 1 uses ic_skill_2.
         */
        fun createLucky(): TalentsInfo {
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_LUCKY;
            talentsInfo.subTitleId = R.string.talents_lucky_subTitle;
            talentsInfo.titleId = R.string.talents_lucky_title;
            talentsInfo.iconId = R.drawable.ic_skill_2;
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }

        fun createSkill1(): TalentsInfo {
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_SKILL_1;
            talentsInfo.subTitleId = R.string.talents_skill_1_subTitle;
            talentsInfo.titleId = R.string.talents_skill_1_title;
            talentsInfo.iconId = R.drawable.ic_skill_3;
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }

        fun createSkill2(): TalentsInfo {
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_SKILL_2;
            talentsInfo.subTitleId = R.string.talents_skill_2_subTitle;
            talentsInfo.titleId = R.string.talents_skill_2_title;
            talentsInfo.iconId = R.drawable.ic_skill_4;
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }

        fun createCoinOffLine(): TalentsInfo {
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_COIN_OFFLINE;
            talentsInfo.subTitleId = R.string.talents_coin_offline_subTitle;
            talentsInfo.titleId = R.string.talents_coin_offline_title;
            talentsInfo.iconId = R.drawable.ic_skill_5;
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }

        /**
         * This is the last factory, so the six factories together cover ids 0 through 5, one each.
         */
        fun createCoinOnLine(): TalentsInfo {
            val talentsInfo = TalentsInfo();
            talentsInfo.id = ID_COIN_ONLINE;
            talentsInfo.subTitleId = R.string.talents_coin_online_subTitle;
            talentsInfo.titleId = R.string.talents_coin_online_title;
            talentsInfo.iconId = R.drawable.ic_skill_6;
            val levelInfo = TalentManager.getLevelInfo(talentsInfo.id);
            talentsInfo.level = levelInfo[0];
            talentsInfo.maxLevel = levelInfo[1];
            talentsInfo.coin = TalentManager.getUpgradeCost(talentsInfo.level,talentsInfo.id);
            return talentsInfo;
        }
    }

    /**
     * The default of 0 equals ID_HP, so an instance built directly, without a factory, carries the
     * HP id.
     */
    var id: Int = 0;
    /**
     * These hold resource ids from R, not text or images.
     */
    var titleId : Int = 0;
    var iconId : Int = 0;
    var subTitleId: Int = 0;

    /**
     * level and maxLevel come from getLevelInfo, and coin comes from getUpgradeCost at that level.
     */
    var level:Int = 0;
    var maxLevel:Int = 0;
    var coin:Int = 0;
}
