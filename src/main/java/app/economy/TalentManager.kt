/*
 * Holds talent levels per TalentsInfo id, reading each from its AppConfigUtil entry until setLevel
 * caches it in talentLevels. It derives upgrade costs, maximum levels and coin rates from those
 * levels. upgrade checks the maximum, spends the cost through CoinManager.trySpendCoin, reports
 * the purchase to UMGameAgent and ABTest, then raises the level. Raising the HP level also adds 1
 * HP through HpManager, whose maximum is that level. OfflineReward reads the offline rate and cap
 * from here.
 */
package app.economy

import cn.weltalia.app.no.war.info.TalentsInfo
import cn.weltalia.app.no.war.utils.AppConfigUtil
import com.selvinor.ab.test.ABTest
import com.umeng.analytics.game.UMGameAgent
import kotlin.math.pow

object TalentManager{

    /**
     * Only setLevel fills this; getLevel does not store what it reads from AppConfigUtil, so unset
     * ids are looked up again on every call.
     */
    private val talentLevels=  mutableMapOf<Int,Int>()

    /**
     *   0 生命
     *   1 幸运
     *   2 技能1
     *   3 技能2
     *   4 离线收益
     *   5 在线收益
     *
     */

    fun canUpgradeAny():Boolean{
        // ID_LUCKY is not among the checked ids, so a possible lucky upgrade alone never makes
        // this true.
        if(canUpgrade(TalentsInfo.ID_HP)){
            return true
        }
        if(canUpgrade(TalentsInfo.ID_SKILL_1)){
            return true
        }
        if(canUpgrade(TalentsInfo.ID_SKILL_2)){
            return true
        }
        if(canUpgrade(TalentsInfo.ID_COIN_OFFLINE)){
            return true
        }
        if(canUpgrade(TalentsInfo.ID_COIN_ONLINE)){
            return true
        }
        return false
    }
    fun isSkill2Unlocked():Boolean{
        // Skill talents have a maximum level of 1, so level 1 means bought.
        return getLevel(TalentsInfo.ID_SKILL_2) == 1
    }
    fun isSkill1Unlocked():Boolean{
        return getLevel(TalentsInfo.ID_SKILL_1) == 1
    }
    fun canUpgrade(index: Int):Boolean{
        val level = getLevel(index)
        val maxLevel = getMaxLevel(index)
        val cost = getUpgradeCost(level,index)
        // Unlike upgrade, this only compares the cost with the balance and spends nothing.
        return level < maxLevel && cost <= CoinManager.getCoin()
    }

    fun getUpgradeCost(level:Int,index: Int):Int{
        return when (index) {
            TalentsInfo.ID_HP -> {
                // Example: level 1 costs 500 + 1*1000*0 = 500, and level 2 costs 1000 + (1.5^2 =
                // 2.25, truncated to 2)*1000*1 = 3000.
                level * 500 + (1.5.pow(level)).toInt() * 1000 * (level - 1)
            }
            TalentsInfo.ID_LUCKY -> {
                (level + 1) * 500 + (1.2.pow(level)).toInt() * 2000 * level
            }
            TalentsInfo.ID_SKILL_1 -> {
                1000
            }
            TalentsInfo.ID_SKILL_2 -> {
                5000
            }
            TalentsInfo.ID_COIN_OFFLINE -> {
                (level+1)*1000+(1.3.pow(level)).toInt()*3000*level
            }
            TalentsInfo.ID_COIN_ONLINE -> {
                (level+1)*3000+(1.2.pow(level)).toInt()*3000*level
            }
            else -> {
                // Unknown ids cost nothing, but their maximum level of 0 keeps canUpgrade and
                // upgrade false.
                0
            }
        }
    }

    fun getHpLevel():Int{
        return getLevel(TalentsInfo.ID_HP)
    }

    fun getLevel(index:Int):Int{
        var level = 0
        if(talentLevels.containsKey(index)){
            level= talentLevels[index]!!
        }else{
            level = when (index) {
                TalentsInfo.ID_HP -> {
                    AppConfigUtil.TALENTS_HP.value()
                }
                TalentsInfo.ID_LUCKY -> {
                    AppConfigUtil.TALENTS_LUCKY.value()
                }
                TalentsInfo.ID_SKILL_1 -> {
                    AppConfigUtil.TALENTS_SKILL1.value()
                }
                TalentsInfo.ID_SKILL_2 -> {
                    AppConfigUtil.TALENTS_SKILL2.value()
                }
                TalentsInfo.ID_COIN_OFFLINE -> {
                    AppConfigUtil.TALENTS_COIN_OFFLINE.value()
                }
                TalentsInfo.ID_COIN_ONLINE -> {
                    AppConfigUtil.TALENTS_COIN_ONLINE.value()
                }
                else -> {
                    0
                }
            }
        }
        return level
    }
    fun getLevelInfo(index: Int):IntArray{
        return intArrayOf(getLevel(index),getMaxLevel(index))
    }

    fun getMaxLevel(index: Int):Int{
        return when(index){
            TalentsInfo.ID_HP->10
            TalentsInfo.ID_LUCKY->10
            TalentsInfo.ID_SKILL_1->1
            TalentsInfo.ID_SKILL_2->1
            TalentsInfo.ID_COIN_OFFLINE->10
            TalentsInfo.ID_COIN_ONLINE->10
            else->0
        }
    }

    fun getOfflineCoinRate():Int{
        // Each offline level adds 10 coins per baseTime period in OfflineReward, so level 3 gives
        // 30.
        return getLevel(TalentsInfo.ID_COIN_OFFLINE)*10
    }

    fun getOfflineCoinCap():Int{
        // The cap is 100 periods' worth of the rate: level 3 gives 3000.
        return getLevel(TalentsInfo.ID_COIN_OFFLINE)*10*100
    }

    fun getOnlineCoinRate():Int{
        return getLevel(TalentsInfo.ID_COIN_ONLINE)*10
    }

    fun setLevel(index: Int,level:Int){
        // The level is cached before the AppConfigUtil write; ids outside the when below are only
        // cached.
        talentLevels[index]=level
        when(index){
            TalentsInfo.ID_HP-> {
                AppConfigUtil.TALENTS_HP.value(level)
            }
            TalentsInfo.ID_LUCKY->{
                AppConfigUtil.TALENTS_LUCKY.value(level)
            }
            TalentsInfo.ID_SKILL_1->{
                AppConfigUtil.TALENTS_SKILL1.value(level)
            }
            TalentsInfo.ID_SKILL_2->{
                AppConfigUtil.TALENTS_SKILL2.value(level)
            }
            TalentsInfo.ID_COIN_OFFLINE->{
                AppConfigUtil.TALENTS_COIN_OFFLINE.value(level)
            }
            TalentsInfo.ID_COIN_ONLINE->{
                AppConfigUtil.TALENTS_COIN_ONLINE.value(level)
            }
        }
    }
    fun upgrade(index:Int):Boolean{
        val level = getLevel(index)
        val maxLevel = getMaxLevel(index)
        val cost = getUpgradeCost(level,index)
        // The maximum check comes first, so a maxed talent never reaches trySpendCoin and no coins
        // are taken.
        if(level < maxLevel && CoinManager.trySpendCoin(cost.toLong())){
            UMGameAgent.buy("talents_$index",1,cost.toDouble())
            // The reported level is the one before the upgrade, while the price text reflects the
            // balance after spending.
            ABTest.getInstance(null).event("talents_update",mapOf(
                    "data" to "${index}_$level",
                    "coin" to "${index}_${CoinManager.getPriceText()}"
            ))
            setLevel(index,level+1)
            if(index==TalentsInfo.ID_HP){
                // The HP maximum has just grown by one, so adding 1 keeps current HP the same
                // distance below it.
                HpManager.addHp(1)
            }
            return true
        }
        return false
    }

}
