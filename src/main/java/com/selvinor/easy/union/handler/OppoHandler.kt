/*
 * Adapts GameCenterSDK to BaseHandler. It initializes with UnionConfig.oppo.secret and shows the
 * SDK exit flow. It forwards the leisure jump only for game variants, and privacy consent is not
 * forwarded.
 */
package com.selvinor.easy.union.handler

import android.app.Activity
import android.app.Application
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.GameExitCallback
import com.selvinor.easy.union.info.UnionConfig
import com.selvinor.easy.union.info.UnionInfo

class OppoHandler(unionInfo: UnionInfo) : BaseHandler(unionInfo){

    override fun initApplication(app: Application) {
        GameCenterSDK.init(UnionConfig.oppo.secret, app)
    }

    override fun callExitDialog(activity: Activity, function: (Boolean) -> Unit): Boolean {
        // GameExitCallback only signals exit, so function is called with true or not at all.
        GameCenterSDK.getInstance().onExit(activity, object: GameExitCallback{
            override fun exitGame() {
                function.invoke(true)
            }
        })
        return true
    }

    override fun jumpLeisureSubject() {
        // The name "oppo_app" matches neither branch, so for that variant this is a no-op.
        when(unionInfo.name){
            "oppo_game_offline", "oppo_game_online" -> GameCenterSDK.getInstance().jumpLeisureSubject()
        }
    }

    override fun onPrivacyAgreed(activity: Activity) {

    }
}
