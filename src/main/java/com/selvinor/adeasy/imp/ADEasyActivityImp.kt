package com.selvinor.adeasy.imp

import android.view.ViewGroup
import com.selvinor.adeasy.base.info.ADInfo

/**
 * Implemented by an activity that shows ads. The ad callbacks arrive on the activity's thread and
 * do nothing unless overridden.
 */
interface ADEasyActivityImp {

    fun onAdClick(adInfo: ADInfo) {}

    fun onAdClose(adInfo: ADInfo, isReward: Boolean) {}

    fun onAdError(adInfo: ADInfo?, message: String?) {}

    fun onAdInit() {}

    fun onAdLoad(adInfo: ADInfo, isSuccess: Boolean) {}

    fun onAdShow(adInfo: ADInfo) {}

    fun isActivityFinish(): Boolean

    /** The container of the banner, or null for no banner. */
    fun onCreateBanner(): ViewGroup?
}
