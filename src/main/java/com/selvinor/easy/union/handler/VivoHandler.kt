/*
 * Adapts VivoUnionSDK to BaseHandler. Initialization uses UnionConfig.vivo.appId, and the exit
 * dialog maps confirm and cancel to true and false. The leisure jump and privacy consent do
 * nothing for this channel.
 */
package com.selvinor.easy.union.handler

import android.app.Activity
import android.app.Application
import com.selvinor.easy.union.info.UnionConfig
import com.selvinor.easy.union.info.UnionInfo
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoUnionSDK

class VivoHandler(unionInfo: UnionInfo) : BaseHandler(unionInfo){


    override fun initApplication(app: Application) {
        VivoUnionSDK.initSdk(app, UnionConfig.vivo.appId, false)
    }

    override fun callExitDialog(activity: Activity, function: (Boolean) -> Unit): Boolean {
        VivoUnionSDK.exit(activity, object :VivoExitCallback{
            override fun onExitConfirm() {
                function.invoke(true)
            }

            override fun onExitCancel() {
                function.invoke(false)
            }

        })
        // Returns true before the user chooses; the choice reaches the caller only through
        // function.
        return true
    }

    override fun jumpLeisureSubject() {

    }

    override fun onPrivacyAgreed(activity: Activity) {

    }



}
