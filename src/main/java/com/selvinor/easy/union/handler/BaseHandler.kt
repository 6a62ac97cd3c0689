/*
 * Base type for channel adapters, plus a process-wide registry in its companion. addHandler builds
 * an adapter from the UnionInfo name and appends it to handlerList. allHandler then runs an action
 * on each stored adapter and combines their Boolean answers.
 */
package com.selvinor.easy.union.handler

import android.app.Activity
import android.app.Application
import com.selvinor.easy.union.info.UnionInfo
import com.selvinor.easy.union.utils.LogUtil

abstract class BaseHandler(val unionInfo: UnionInfo){


    /**
     * 初始化App
     */
    abstract fun initApplication(app: Application)

    /**调用退出对话框*/
    abstract fun callExitDialog(activity: Activity, function: (Boolean) -> Unit): Boolean

    /**用户同意隐私协议后调用，需要调用初始化 SDK 相关方法*/
    abstract fun onPrivacyAgreed(activity: Activity)

    /**休闲专区跳转*/
    abstract fun jumpLeisureSubject()

    /**生命周期回调*/
    open fun onCreate(activity: Activity){}

    open fun onDestroy(activity: Activity){}



    companion object{

        /**
         * Shared by every caller and exposed to Java as a field. Nothing shown here removes
         * entries, so repeated addHandler calls accumulate adapters.
         */
        @JvmField
        val handlerList = mutableListOf<BaseHandler>()

        /**
         * 添加一个 handler
         * 如果 unionInfo 对应的是 null union 则会返回 null
         */
        fun addHandler(unionInfo: UnionInfo): BaseHandler?{
            // Several names share one class. Both vivo names map to VivoHandler, and all three
            // oppo names map to OppoHandler, so subclasses may branch on unionInfo.name
            // themselves.
            val handler = when(unionInfo.name){
                "mi" -> MiHandler(unionInfo)
                "vivo_game_offline" -> VivoHandler(unionInfo)
                "vivo_game_online" -> VivoHandler(unionInfo)
                "oppo_game_offline" -> OppoHandler(unionInfo)
                "oppo_game_online" -> OppoHandler(unionInfo)
                "oppo_app" -> OppoHandler(unionInfo)
                else -> {
                    null
                }
            }
            if (handler != null) {
                LogUtil.i("[addHandler]:${unionInfo.name}")
                handlerList.add(handler)
            }
            return handler
        }

        /**
         * Never stops early: every handler is invoked, and the result is true if any call returned
         * true. For example, answers of false then true give true, and an empty list gives false.
         */
        fun allHandler(function: (BaseHandler) -> Boolean): Boolean{
            var result = false
            for (handler in handlerList){
                if (function.invoke(handler)){
                    result = true
                }
            }
            return result
        }

    }

}
