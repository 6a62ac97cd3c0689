/*
 * Response envelope whose result stays CODE_FAIL until something sets it.
 */
package com.app.analysis.response

class BaseResponse {

    companion object {
        const val CODE_FAIL = -1
        const val CODE_SUCCESS = 1
    }

    var result: Int = CODE_FAIL
    var msg: String? = null
}
