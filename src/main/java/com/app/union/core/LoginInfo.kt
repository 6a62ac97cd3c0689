/*
 * Account data handed to onLoginSuccess; platform defaults to the "mi" tag.
 */
package com.app.union.core

class LoginInfo {
    var userName: String? = null
    var email: String? = null
    var token: String? = null
    var uid: String? = null
    var platform: String = PLATFORM_MI

    companion object {
        const val PLATFORM_MI = "mi"
    }
}
