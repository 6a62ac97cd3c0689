/*
 * Callbacks for one ad: shown, failed, or closed with a reward flag.
 */
package com.selvinor.adeasy.listener

import com.selvinor.adeasy.base.info.ADInfo

interface ADEasyAdCloseListener {

    fun onAdClose(adInfo: ADInfo, isReward: Boolean)

    fun onAdFail(adInfo: ADInfo)

    fun onAdShow(adInfo: ADInfo)
}
