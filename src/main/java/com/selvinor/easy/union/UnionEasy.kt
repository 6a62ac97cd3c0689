/*
 * Picks one channel adapter for the app and forwards game events to it. initApplication reads the
 * "jointSDK" manifest meta-data, prepares UnionConfig, registers the matching handler in
 * BaseHandler's shared list and initializes it. The other calls fan out to every handler in that
 * list through BaseHandler.allHandler. initApplication must run first; until it does, the list is
 * empty, so the forwarding calls do nothing and callExitAppDialog returns false.
 */
package com.selvinor.easy.union

import android.app.Activity
import android.app.Application
import android.content.Context
import com.selvinor.easy.union.handler.BaseHandler
import com.selvinor.easy.union.info.UnionConfig
import com.selvinor.easy.union.info.UnionInfo
import com.selvinor.easy.union.utils.LogUtil
import com.selvinor.easy.union.utils.Tools

object UnionEasy {


    /**
     * 初始化 union
     */
    @JvmStatic
    fun initApplication(app: Application) {
        // 初始化配置
        UnionConfig.init(app)


        // 取得渠道名称 然后初始化对应的渠道信息
        val name = Tools.getAppMetaData(app, "jointSDK", "")
        // A missing or empty meta-data value skips registration, so every later forwarded call
        // finds no handler.
        if (!name.isNullOrEmpty()) {
            LogUtil.i("[initApplication]:$name")

            // addHandler returns null for a name it does not map, and the safe call then skips
            // initialization. UnionConfig.init runs first because the handlers read their keys
            // from UnionConfig.
            BaseHandler.addHandler(UnionInfo.getJointInfo(name))?.initApplication(app)
        }
    }


    /**
     * 退出游戏
     */
    @JvmStatic
    fun callExitAppDialog(activity: Activity, function: (Boolean) -> Unit): Boolean {
        // Returns true if at least one handler reports that it took over the exit flow, and false
        // when no handler is registered.
        return BaseHandler.allHandler {
            it.callExitDialog(activity, function)
        }
    }

    /**
     * 隐私协议已同意，需要调用 SDK
     */
    @JvmStatic
    fun onPrivacyAgreed(activity: Activity) {
        BaseHandler.allHandler {
            it.onPrivacyAgreed(activity)
            // The result is ignored here, so each lambda returns false just to satisfy
            // allHandler's signature.
            false
        }
    }

    /**
     * 休闲专区跳转，非渠道包不会调用
     */
    @JvmStatic
    fun jumpLeisureSubject() {
        BaseHandler.allHandler {
            it.jumpLeisureSubject()
            false
        }
    }


    /**
     * 判断当前渠道是否包含这个渠道信息 name 为配置中的 jointSDK 属性
     */
    @JvmStatic
    fun containsUnion(context: Context): Boolean {
        val name = Tools.getAppMetaData(context, "jointSDK", "")
        // Without meta-data this returns false without consulting UnionInfo.
        return if (!name.isNullOrEmpty()){
            UnionInfo.getJointInfo(name).isContains()
        }else{
            false
        }
    }
    @JvmStatic
    fun containsUnion(name: String): Boolean {
        return UnionInfo.getJointInfo(name).isContains()
    }


    fun onCreate(activity: Activity) {
    }

    fun onDestroy(activity: Activity) {
    }


}
