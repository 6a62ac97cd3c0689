package com.selvinor.adeasy.msg.response

/**
 * The reply of the init servlet: the address of the config file to download.
 */
class GetConfigResponse : BaseResponse() {

    var infoList: List<Info>? = null

    override fun firstInfo(): Any? {
        return infoList?.firstOrNull()
    }

    class Info {
        var url: String? = null
    }
}
