/*
 * Keeps the coin balance in memory, seeded from AppConfigUtil.COIN_NOW_MASTER; addCoin and
 * trySpendCoin both go through setCoin, which updates memory and the config entry together.
 */
package app.economy

import cn.weltalia.app.no.war.utils.AppConfigUtil

object CoinManager {
    private var coin = AppConfigUtil.COIN_NOW_MASTER.getValue()
    fun addCoin(coin: Long){
        setCoin(getCoin()+coin)
    }
    fun getCoin(): Long {
        return coin
    }

    fun getCoinText():String{
        return format(getCoin())
    }

    fun format(value:Long):String{
        // From 10000 up, integer division by 1000 drops the remainder, so 12345 becomes "12k".
        return if(value>=10000){
            (value/1000).toString()+"k"
        }else{
            value.toString()
        }
    }
    fun getPriceText():String{
        return "500*"+format(getCoin()/500)
    }
    fun trySpendCoin(coin:Long):Boolean{
        val nowCoin = getCoin()
        // When the balance is short, nothing changes and false is returned.
        return if(nowCoin>=coin){
            setCoin(nowCoin-coin)
            true
        }else{
            false
        }
    }
    fun setCoin(coin:Long){
        this.coin = coin
        AppConfigUtil.COIN_NOW_MASTER.value(coin)
    }


}
