package com.selvinor.adeasy.base.listener

import com.selvinor.adeasy.base.info.ADInfo

/**
 * Receives the ad events of the platform handlers of one activity.
 */
interface ADHandlerListener {

    var tag: String

    fun onAdClick(adInfo: ADInfo)

    fun onAdClose(adInfo: ADInfo, isReward: Boolean)

    fun onAdError(adInfo: ADInfo?, message: String?)

    fun onAdLoad(isSuccess: Boolean, adInfo: ADInfo)

    fun onAdLoadFail(adInfo: ADInfo?, message: String?)

    fun onAdShow(adInfo: ADInfo)

    fun onAdShowFail(adInfo: ADInfo?, message: String?)
}
