/*
 * Adapts MiCommplatform to BaseHandler. Initialization passes the appId and appKey from
 * UnionConfig.mi. Privacy consent is forwarded through onUserAgreed, and the exit dialog is
 * translated into a Boolean callback. The lifecycle hooks and jumpLeisureSubject do nothing.
 */
package com.selvinor.easy.union.handler

import android.app.Activity
import android.app.Application
import com.selvinor.easy.union.info.UnionConfig
import com.selvinor.easy.union.info.UnionInfo
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnExitListner
import com.xiaomi.gamecenter.sdk.OnInitProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo

class MiHandler(unionInfo: UnionInfo) : BaseHandler(unionInfo) {


    override fun callExitDialog(activity: Activity, function: (Boolean) -> Unit): Boolean {
        MiCommplatform.getInstance().miAppExit(activity, object : OnExitListner {
            override fun onExit(code: Int) {
                // Only code 10001 yields true; any other code yields false, so each onExit
                // produces exactly one Boolean.
                when(code){
                    // 用户确认退出
                    10001 -> function.invoke(true)
                    else -> function.invoke(false)
                }
            }
        })
        // Returns true immediately, before the user answers; the decision arrives later through
        // function.
        return true
    }

    override fun initApplication(app: Application) {
        val info = MiAppInfo()
        info.appId = UnionConfig.mi.appId
        info.appKey = UnionConfig.mi.appKey
        // Both listener methods are empty, so neither init completion nor splash end is reported
        // further.
        MiCommplatform.Init(app, info, object: OnInitProcessListener{

            override fun finishInitProcess(unchecks: MutableList<String>?, debug: Int) {

            }

            override fun onMiSplashEnd() {

            }

        })
    }

    override fun jumpLeisureSubject() {

    }

    override fun onPrivacyAgreed(activity: Activity) {
        MiCommplatform.getInstance().onUserAgreed(activity)
    }

    override fun onCreate(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }
}
