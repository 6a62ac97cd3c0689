/*
 * Sends blocking HTTP requests and returns the reply body decoded as UTF-8. post and get both go
 * through request, which writes a JSON body only when one is given. Any status other than 200, or
 * any exception, is logged and turned into null.
 */
package com.selvinor.adeasy.inner.remote

import com.selvinor.adeasy.base.utils.ADEasyLogUtil
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP for the background tasks. Short timeouts, because the SDK's initialisation waits
 * on the config fetch. The body of a 200 reply, or null.
 */
internal object HttpHelper {

    /**
     * Milliseconds, applied both to connecting and to each read.
     */
    private const val TIMEOUT = 3000

    fun post(url: String, body: String): String? {
        return request(url, "POST", body)
    }

    fun get(url: String): String? {
        return request(url, "GET", null)
    }

    private fun request(url: String, method: String, body: String?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            // doOutput has to be set before the output stream is opened. The stream is closed
            // after writing, so the body is sent before the response code is read.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                ADEasyLogUtil.e("[http] $method $url: ${connection.responseCode}")
                null
            }
        } catch (e: Exception) {
            ADEasyLogUtil.e("[http] $method $url: $e")
            null
        } finally {
            // Runs on every path: success, error status or exception.
            connection?.disconnect()
        }
    }
}
