package com.selvinor.adeasy.msg.response

/**
 * A reply of the config server; resultCode 1 is success.
 */
open class BaseResponse {

    var resultCode: Int = 0

    open fun firstInfo(): Any? {
        return null
    }
}
