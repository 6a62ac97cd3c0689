/*
 * Bridges the shared adapter contract to the Xiaomi game SDK. onCreate may start an SDK login,
 * whose result is mapped into LoginInfo and sent to the listener stored by setUnionListener.
 * onCallExitDialog hands the exit prompt to the SDK. UnionConfig.init should run before onCreate,
 * or the default auto-login flag is read instead of the configured one.
 */
package com.app.union.adapter

import android.app.Activity
import android.app.Application
import com.app.union.core.LoginInfo
import com.app.union.core.UnionAdapter
import com.app.union.core.UnionConfig
import com.app.union.core.UnionListener
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

class MiUnionAdapter : UnionAdapter() {

    override fun onInit(application: Application) {

    }

    /**
     * Read only when the SDK callback fires, so it must be set before login finishes or the result
     * is dropped.
     */
    private var mListener: UnionListener? = null

    override fun onCreate(activity: Activity) {
        // Login starts only when both the config flag and this adapter's own flag are true.
        if (UnionConfig.mi.isAutoLogin && isAutoLogin) {
            MiCommplatform.getInstance()
                .miLogin(activity, object : OnLoginProcessListener {
                    override fun finishLoginProcess(code: Int, info: MiAccountInfo?) {
                        // Code -12 goes to cancel, 0 to success, and any other code to failure.
                        when (code) {
                            -12 -> mListener?.onLoginCancel()
                            0 -> {
                                val loginInfo = LoginInfo()
                                // These fields stay null if the SDK passes a null info.
                                loginInfo.uid = info?.uid
                                loginInfo.token = info?.sessionId
                                loginInfo.userName = info?.nikename
                                loginInfo.platform = "mi"
                                mListener?.onLoginSuccess(loginInfo)
                            }
                            else -> mListener?.onLoginFail()
                        }
                    }
                })
        }
    }

    override fun setUnionListener(listener: UnionListener) {
        mListener = listener
    }

    /**
     * 隐私协议确认
     */
    override fun onPrivacyAgreed(activity: Activity) {
        MiCommplatform.getInstance().onUserAgreed(activity)
    }

    override fun onCallExitDialog(
        activity: Activity,
        function: (exit: Boolean) -> Unit
    ): Boolean {
        MiCommplatform.getInstance().miAppExit(activity) {
            // The caller's callback gets true only for result 10001, and false for every other
            // code.
            function(it == 10001)
        }
        // True tells the caller that the SDK owns the exit prompt.
        return true
    }
}
