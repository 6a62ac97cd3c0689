/*
 * Exposes go, which takes a BaseResponse callback that defaults to a no-op.
 */
package com.selvinor.adeasy.utils

import com.selvinor.adeasy.msg.response.BaseResponse

object GoHttp {

    fun go(
        onResponse: (BaseResponse?) -> Unit = {}
    ) {
    }

}
