/*
 * Login outcome callbacks from an adapter; only success carries account data.
 */
package com.app.union.core

interface UnionListener {
    fun onLoginSuccess(loginInfo: LoginInfo)
    fun onLoginCancel()
    fun onLoginFail()
}
