/*
 * Describes each supported union SDK by a fixed name and maps that name to an entry class whose
 * presence shows the SDK is bundled, so callers can check for it at runtime. Instances are created
 * only through the companion factories.
 */
package com.selvinor.easy.union.info

import com.selvinor.easy.union.utils.Tools

/**
 * @Description 关联信息
 */

class UnionInfo private constructor(val name:String){
    companion object {

        const val NAME_OPPO_GAME_OFFLINE_SDK = "oppo_game_offline"
        const val NAME_OPPO_GAME_ONLINE_SDK = "oppo_game_online"
        const val NAME_VIVO_GAME_OFFLINE_SDK = "vivo_game_offline"
        const val NAME_VIVO_GAME_ONLINE_SDK = "vivo_game_online"
        const val NAME_MI = "mi"
        const val NAME_OPPO_APP_SDK = "oppo_app"

        /**
         * Builds a fresh list of all six entries on each call, in a fixed order with the OPPO app
         * SDK first and Mi last.
         */
        fun allJoint():List<UnionInfo>{
            return listOf(
                getJointInfo(NAME_OPPO_APP_SDK),
                getJointInfo(NAME_OPPO_GAME_OFFLINE_SDK),
                getJointInfo(NAME_OPPO_GAME_ONLINE_SDK),
                getJointInfo(NAME_VIVO_GAME_OFFLINE_SDK),
                getJointInfo(NAME_VIVO_GAME_ONLINE_SDK),
                getJointInfo(NAME_MI)
                )
        }

        fun getJointInfo(name: String): UnionInfo =UnionInfo(name)
    }

    /**
     * 类名
     */
    var className = ""

    /**
     * The three OPPO names share one class and the two vivo names share another, so isContains
     * cannot tell those variants apart. Any other name leaves className empty.
     */
    init {
        when(name){
            NAME_OPPO_GAME_OFFLINE_SDK->className = "com.nearme.game.sdk.GameCenterSDK"
            NAME_VIVO_GAME_OFFLINE_SDK->className = "com.vivo.unionsdk.open.VivoUnionSDK"
            NAME_OPPO_APP_SDK->className = "com.nearme.game.sdk.GameCenterSDK"
            NAME_OPPO_GAME_ONLINE_SDK->className = "com.nearme.game.sdk.GameCenterSDK"
            NAME_VIVO_GAME_ONLINE_SDK->className = "com.vivo.unionsdk.open.VivoUnionSDK"
            NAME_MI->className = "com.xiaomi.gamecenter.sdk.MiCommplatform"
        }
    }


    /**
     * 是否包含此功能类
     */
    fun isContains(): Boolean = Tools.containsClass(className)
}
