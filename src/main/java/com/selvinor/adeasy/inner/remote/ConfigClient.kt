/*
 * Fetches the online ad config in two stages: it posts an init request to baseUrl plus
 * "InitServlet", carrying a token built from the app's manifest key and token. If the server
 * answers with resultCode 1 and an http URL, it then downloads that file, decrypts it with
 * ConfigCipher and parses it into OLConfig. Both stages run on TaskExecutor's background pool and
 * hand their results back on the main thread, where the caller's callback receives the config, or
 * null on failure. getOLConfig also stores appKey, appToken and baseUrl, which reportEvents reuses
 * to post event batches to "EventAdServlet"; until those credentials are non-empty, reportEvents
 * does nothing.
 */
package com.selvinor.adeasy.inner.remote

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvinor.adeasy.ADEasy
import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import com.selvinor.adeasy.base.utils.ADEasyTools
import com.selvinor.adeasy.info.OLConfig
import com.selvinor.adeasy.inner.crypto.ConfigCipher
import com.selvinor.adeasy.msg.request.BaseRequest
import com.selvinor.adeasy.msg.request.EventAdRequest
import com.selvinor.adeasy.msg.response.BaseResponse
import com.selvinor.adeasy.msg.response.GetConfigResponse
import com.selvinor.adeasy.utils.KeyManager
import com.selvinor.adeasy.utils.UmengHelper
import java.util.Locale

internal object ConfigClient {

    val instance: ConfigClient
        get() = this

    private val gson = Gson()

    /**
     * Empty until getOLConfig reads the manifest meta-data, and while either stays empty
     * reportEvents returns at once.
     */
    private var appKey: String? = ""
    private var appToken: String? = ""
    /**
     * Endpoints are formed by plain string concatenation, so this root, or any manifest override,
     * must end with a slash.
     */
    private var baseUrl = "https://ads-config.example:8010/service/"

    fun getOLConfig(context: Context, function: (OLConfig?) -> Unit) {

        this.appKey = ADEasyTools.getAppMetaData(context, "adEasyKey", "")
        this.appToken = ADEasyTools.getAppMetaData(context, "adEasyToken", "")
        // Meta-data is re-read on every call; when the server URL entry is absent or null, the
        // current baseUrl is kept.
        this.baseUrl = ADEasyTools.getAppMetaData(context, "adEasyServerUrl", baseUrl) ?: baseUrl

        // Without both key and token no request is made, and the callback gets null synchronously
        // on the calling thread.
        if (!appKey.isNullOrEmpty() && !appToken.isNullOrEmpty()) {

            val endpoint = baseUrl + "InitServlet"
            val request = BaseRequest.toInitRequest(
                    ADEasy.isTestMode(),
                    Locale.getDefault().country,
                    32102,
                    buildToken(),
                    context.packageName)

            // First stage: execute runs on a pool thread, and onUIRun then gets its result on the
            // main thread.
            TaskExecutor.runInBackground(object : TaskExecutor.Task<BaseResponse?> {
                override fun execute(): BaseResponse? {
                    // A null or empty body counts as an access failure and a parse exception
                    // leaves response null, so both lead to callback(null) in onUIRun.
                    val post = HttpHelper.post(endpoint, serializeRequest(request))
                    var response: BaseResponse? = null
                    if (!post.isNullOrEmpty()) {
                        try {
                            // The reply is parsed as GetConfigResponse so that firstInfo() can
                            // later be cast to GetConfigResponse.Info.
                            val type = object : TypeToken<GetConfigResponse>() {}.type
                            response = gson.fromJson<GetConfigResponse>(post, type)
                        } catch (e: Exception) {
                            ADEasyLogUtil.exception(e)
                            UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "format server data fail"))
                        }
                    } else {
                        UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server fail"))
                    }
                    return response
                }

                override fun onUIRun(response: BaseResponse?) {
                    if (response == null) {
                        ADEasyLogUtil.e("[getOLConfig] fail")
                        function.invoke(null)
                        return
                    }

                    // Only resultCode 1 is success; any other code ends in callback(null).
                    if (response.resultCode == 1) {
                        UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server success"))

                        // The download and decrypt are sent back to the pool because Android
                        // forbids network I/O on the main thread.
                        TaskExecutor.runInBackground(object : TaskExecutor.Task<OLConfig?> {
                            override fun execute(): OLConfig? {
                                var config: OLConfig? = null
                                // If firstInfo() returns null, config stays null and the callback
                                // receives null.
                                val info = response.firstInfo() as GetConfigResponse.Info?
                                if (info != null) {
                                    val configUrl = info.url
                                    // Only URLs beginning with "http" are fetched, which admits
                                    // https; anything else yields null.
                                    if (configUrl != null && configUrl.isNotEmpty() && configUrl.startsWith("http")) {
                                        try {
                                            val encodedConfig = HttpHelper.get(configUrl)
                                            if (!encodedConfig.isNullOrEmpty()) {
                                                UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "download config file success"))
                                                try {
                                                    // A null decrypt result leaves config null;
                                                    // exceptions from decrypting or parsing are caught
                                                    // just below and reported as a format failure.
                                                    val decodeStr = ConfigCipher.decrypt(encodedConfig, KeyManager(1).getKey(), Charsets.UTF_8)
                                                    if (decodeStr != null) {
                                                        val configType = object : TypeToken<OLConfig>() {}.type
                                                        config = gson.fromJson<OLConfig>(decodeStr, configType)
                                                    }
                                                } catch (e: Exception) {
                                                    ADEasyLogUtil.exception(e)
                                                    UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "format config file fail"))
                                                }

                                            }
                                        } catch (e: Exception) {
                                            // This outer catch covers exceptions from the download
                                            // itself, which are logged with no analytics event.
                                            ADEasyLogUtil.exception(e)
                                        }
                                    }
                                }
                                return config
                            }

                            override fun onUIRun(config: OLConfig?) {
                                if (config != null) {
                                    UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "format config file success"))
                                    ADEasyLogUtil.i("[getOLConfig] success!")
                                } else {
                                    ADEasyLogUtil.e("[getOLConfig] fail:null")
                                }
                                // Invoked on the main thread with the parsed config or null.
                                function.invoke(config)
                            }
                        })
                    } else {
                        UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server error"))
                        ADEasyLogUtil.e("[getOLConfig] fail")
                        function.invoke(null)
                    }
                }
            })
        } else {
            ADEasyLogUtil.e("key Or token is null!Into offline mode!")
            function.invoke(null)
        }
    }

    /**
     * The callback runs on the main thread only when the reply has resultCode 1; a null reply or
     * any other code skips it, so callers can keep the events for a later attempt.
     */
    fun reportEvents(context: Context, request: EventAdRequest, function: () -> Unit) {
        if (appKey.isNullOrEmpty() || appToken.isNullOrEmpty()) {
            return
        }
        // The token is rebuilt from the stored key and token and overwrites whatever token the
        // request already held.
        request.setToken(buildToken())
        val endpoint = baseUrl + "EventAdServlet"

        TaskExecutor.runInBackground(object : TaskExecutor.Task<BaseResponse?> {
            override fun execute(): BaseResponse? {
                val post = HttpHelper.post(endpoint, serializeRequest(request))
                var response: BaseResponse? = null
                if (!post.isNullOrEmpty()) {
                    try {
                        val type = object : TypeToken<GetConfigResponse>() {}.type
                        response = gson.fromJson<GetConfigResponse>(post, type)
                    } catch (e: Exception) {
                        ADEasyLogUtil.exception(e)
                        UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "format server data fail"))
                    }
                } else {
                    UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server fail"))
                }
                return response
            }

            override fun onUIRun(response: BaseResponse?) {
                if (response == null) {
                    return
                }
                if (response.resultCode == 1) {
                    UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server success"))
                    function.invoke()
                } else {
                    UmengHelper.onEvent(context, "adEasy", mapOf("getAdConfig" to "access server error"))
                }
            }
        })
    }

    // URL-safe Base64 of key followed by token
    private fun buildToken(): String {
        // Example: key "ab" and token "cd" give "abcd", which encodes to "YWJjZA==" plus a line
        // break that Android adds when NO_WRAP is not set; trim removes it.
        val keyAndToken = appKey + appToken
        val bytes: ByteArray = keyAndToken.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(bytes, Base64.URL_SAFE).trim()
    }

    private fun serializeRequest(baseRequest: BaseRequest<*>): String {
        // Gson writes the request's fields as the JSON body of the POST.
        return gson.toJson(baseRequest)
    }
}
