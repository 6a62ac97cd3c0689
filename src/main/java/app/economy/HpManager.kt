/*
 * Tracks current HP, seeded from AppConfigUtil.HP_NOW_MASTER, with the maximum equal to the HP
 * talent level.
 */
package app.economy

import cn.weltalia.app.no.war.utils.AppConfigUtil

object HpManager{
    private var hp = AppConfigUtil.HP_NOW_MASTER.getValue()
    fun addHp(amount: Int){
        setHp(minOf(getHp()+amount, getMaxHp()))
    }
    fun getHp(): Int {
        return hp
    }

    fun getMaxHp():Int{
        return TalentManager.getHpLevel()
    }
    fun setHp(value:Int){
        // Values above the maximum are dropped, not clamped.
        if(value <= getMaxHp()){
            this.hp = value
            AppConfigUtil.HP_NOW_MASTER.value(value)
        }
    }


}
