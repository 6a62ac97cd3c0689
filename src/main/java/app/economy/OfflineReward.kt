/*
 * Accrues coins while the app is away and hands them to CoinManager on claim. updateOfflineTime
 * turns the time since lastTime into whole baseTime periods, multiplies them by the offline rate
 * and adds the result through addOfflineCoin. addOfflineCoin clamps the total to the talent cap
 * and resets lastTime. claimOfflineCoin moves the stored amount into the balance and zeroes it.
 * lastTime and the stored amount are written to AppConfigUtil on every change.
 */
package app.economy

import cn.weltalia.app.no.war.utils.AppConfigUtil
import com.selvinor.adeasy.ADEasy

object OfflineReward {
    private var lastTime: Long = AppConfigUtil.OFFLINE_LAST_TIME.getValue()
    private var baseTime: Long = 15000
    private var offLineCoin = AppConfigUtil.OFFLINE_COIN.getValue()

    /**
     * Returns true when the new amount fits under the cap, false when it was clamped to the cap.
     */
    fun addOfflineCoin(coin: Int = TalentManager.getOfflineCoinRate()):Boolean{
        val newCoin = this.offLineCoin + coin
        val cap = TalentManager.getOfflineCoinCap()
        val fitsUnderCap :Boolean
        if(newCoin <= cap){
            this.offLineCoin = newCoin
            AppConfigUtil.OFFLINE_COIN.setValue(newCoin)
            fitsUnderCap = true
        }else{
            this.offLineCoin = cap
            AppConfigUtil.OFFLINE_COIN.setValue(cap)
            fitsUnderCap = false
        }
        this.lastTime = System.currentTimeMillis()
        AppConfigUtil.OFFLINE_LAST_TIME.setValue(this.lastTime)
        return fitsUnderCap
    }

    fun isBelowCap():Boolean{
        return this.offLineCoin < TalentManager.getOfflineCoinCap()
    }
    fun getBaseTime():Long{
        return ADEasy.getOLParameter("offlineBaseTime").getLong(15000L)
    }
    fun getOfflineCoin():Int{
        // A negative stored amount is reset to zero, and the clock restarts.
        if(this.offLineCoin < 0){
            this.offLineCoin = 0
            this.lastTime = System.currentTimeMillis()
            AppConfigUtil.OFFLINE_LAST_TIME.setValue(this.lastTime)
            AppConfigUtil.OFFLINE_COIN.setValue(0)
        }
        return this.offLineCoin
    }
    fun updateOfflineTime(){
        baseTime = getBaseTime()
        if(lastTime > 0){
            val nowTime = System.currentTimeMillis()
            // Example: 40000 ms since lastTime with baseTime 15000 gives 2 whole periods; at
            // offline level 3 the rate is 30, so 60 coins are added.
            val offlineCoin = (((nowTime-lastTime)/baseTime).toInt()) * TalentManager.getOfflineCoinRate()
            if(offlineCoin>0){
                addOfflineCoin(offlineCoin)
            }else{
                // Less than one period still moves lastTime forward, so that partial time is not
                // counted later.
                this.lastTime = System.currentTimeMillis()
                AppConfigUtil.OFFLINE_LAST_TIME.setValue(this.lastTime)
            }
        }
    }
    fun claimOfflineCoin():Boolean{
        val coin = getOfflineCoin()
        var isClaim = false
        if(coin>0){
            CoinManager.addCoin(coin.toLong())
            this.offLineCoin = 0
            AppConfigUtil.OFFLINE_COIN.setValue(this.offLineCoin)
            isClaim = true
        }
        return isClaim
    }

}
