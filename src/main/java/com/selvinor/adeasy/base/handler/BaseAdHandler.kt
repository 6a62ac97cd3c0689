package com.selvinor.adeasy.base.handler

import android.app.Activity
import android.view.ViewGroup
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.base.info.config.base.AdConfig
import com.selvinor.adeasy.base.info.config.base.AdParameter
import com.selvinor.adeasy.base.info.config.base.PlatformConfig
import com.selvinor.adeasy.base.listener.ADHandlerListener

/**
 * One ad platform inside one activity. AdManager creates it by the class name of its config,
 * calls onCreate first, then loads, asks and shows per AdParameter. A subclass reports through
 * [listener], which turns each AdParameter into an ADInfo for the activity's ADHandlerListener.
 * A subclass may also have a static init(Application), which AdPlatformManager calls once.
 */
abstract class BaseAdHandler {

    companion object {
        val adConfig: AdConfig = AdConfig.adConfig
    }

    protected lateinit var listener: HandlerListener

    abstract fun getConfig(): PlatformConfig

    open fun onCreate(activity: Activity, listener: ADHandlerListener) {
        this.listener = HandlerListener(listener)
    }

    abstract fun onInitActivity(activity: Activity)

    abstract fun onShowSplash(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    abstract fun onCreateBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    abstract fun onShowBanner(activity: Activity, parent: ViewGroup, parameter: AdParameter)

    abstract fun onHideBanner()

    abstract fun onLoadAd(activity: Activity, parameter: AdParameter)

    abstract fun onShowAd(activity: Activity, parameter: AdParameter)

    abstract fun onHasAd(parameter: AdParameter): Boolean

    open fun onDestroy(activity: Activity) {
    }

    class HandlerListener(private val listener: ADHandlerListener) {

        fun onAdShow(parameter: AdParameter) {
            listener.onAdShow(ADInfo(parameter))
        }

        fun onAdClick(parameter: AdParameter) {
            listener.onAdClick(ADInfo(parameter))
        }

        fun onAdClose(parameter: AdParameter, isReward: Boolean) {
            listener.onAdClose(ADInfo(parameter), isReward)
        }

        fun onAdError(parameter: AdParameter, message: String?) {
            listener.onAdError(ADInfo(parameter), message)
        }

        fun onAdLoad(parameter: AdParameter) {
            listener.onAdLoad(true, ADInfo(parameter))
        }

        /** A failed load is told to the activity as a load without success, then as a failure. */
        fun onAdLoadFail(parameter: AdParameter, message: String?) {
            val adInfo = ADInfo(parameter)
            listener.onAdLoad(false, adInfo)
            listener.onAdLoadFail(adInfo, message)
        }
    }
}
