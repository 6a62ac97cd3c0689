/*
 * Declares the ad calls an activity can make: readiness checks, shows, banner show and hide,
 * loading by type, natives and splash. Each show returns a Boolean and takes a close callback with
 * the ADInfo; the video callback also gets an isReward flag.
 */
package com.selvinor.adeasy.imp

import android.view.ViewGroup
import com.selvinor.adeasy.base.info.ADInfo
import com.selvinor.adeasy.listener.ADEasySplashListener

interface ADEasyADImp {

    fun hasVideo(): Boolean

    fun hasInterstitialVideo(): Boolean

    fun hasInterstitial(): Boolean

    fun showVideo(onClose: (adInfo: ADInfo, isReward: Boolean) -> Unit): Boolean

    fun showInterstitialVideo(onClose: (adInfo: ADInfo) -> Unit): Boolean

    fun showInterstitial(onClose: (adInfo: ADInfo) -> Unit): Boolean

    fun hasBanner(): Boolean

    fun showBanner(): Boolean

    fun hideBanner()

    fun loadAd(vararg types: String)

    fun showNative(viewGroup: ViewGroup, tag: String, showType: Int): Boolean

    fun showSplash(viewGroup: ViewGroup, listener: ADEasySplashListener)

    fun destroyNative(tag: String, showType: Int)
}
