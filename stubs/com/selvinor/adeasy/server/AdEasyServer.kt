package com.selvinor.adeasy.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selvinor.adeasy.inner.crypto.ConfigCipher
import com.selvinor.adeasy.utils.KeyManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the ad SDK's config and event server, on loopback (JDK HttpServer):
 * - POST /service/InitServlet: for a request with a token, the address of the config file;
 * - GET /service/config/<package>.cfg: [config], encrypted with ConfigCipher under KeyManager(1)'s key;
 * - POST /service/EventAdServlet: keeps the reported events in [events].
 * Replies carry resultCode 1 on success, 0 for a request without token. ConfigClient finds it
 * through the adEasyServerUrl meta-data; start(port) and stop() run it from tests and starts.
 */
object AdEasyServer {

    private val gson = Gson()
    private var server: HttpServer? = null

    /** The OLConfig JSON served as the config file. */
    @JvmStatic
    var config: String = DEFAULT_CONFIG

    /** The events received, as "platform/type/event". */
    @JvmStatic
    val events: MutableList<String> = CopyOnWriteArrayList()

    /** Starts on the loopback address (port 0: any free port) and gives the port. */
    @JvmStatic
    fun start(port: Int): Int {
        stop()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/service/InitServlet") { exchange ->
            val request = readJson(exchange)
            if (hasToken(request)) {
                val pkg = request?.get("packageName")?.asString ?: "app"
                val url = "http://${exchange.requestHeaders.getFirst("Host")}/service/config/$pkg.cfg"
                reply(exchange, """{"resultCode":1,"infoList":[{"url":${gson.toJson(url)}}]}""")
            } else {
                reply(exchange, """{"resultCode":0}""")
            }
        }
        http.createContext("/service/config/") { exchange ->
            reply(exchange, ConfigCipher.encrypt(config, KeyManager(1).getKey(), Charsets.UTF_8))
        }
        http.createContext("/service/EventAdServlet") { exchange ->
            val request = readJson(exchange)
            if (hasToken(request)) {
                request?.getAsJsonArray("infoList")?.forEach {
                    val info = it.asJsonObject
                    events.add("${info.get("adPlatform")?.asString}/${info.get("adType")?.asString}/${info.get("event")?.asString}")
                }
                reply(exchange, """{"resultCode":1}""")
            } else {
                reply(exchange, """{"resultCode":0}""")
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    /** The base URL to put in the adEasyServerUrl meta-data while it runs. */
    @JvmStatic
    fun baseUrl(): String {
        return "http://${InetAddress.getLoopbackAddress().hostAddress}:${server?.address?.port}/service/"
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun hasToken(request: JsonObject?): Boolean {
        return !(request?.get("token")?.asString).isNullOrEmpty()
    }

    private fun readJson(exchange: HttpExchange): JsonObject? {
        return try {
            gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun reply(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/**
 * The served online config: the "mi" platform (MIHandler) with a code per ad type, the control
 * sections and the online parameters the nonogram game reads.
 */
private const val DEFAULT_CONFIG = """{
  "platforms": [
    {"group": "mi", "appId": "2882303761520000001", "weight": 1, "codes": [
      {"code": "mi-video-1", "type": "video"},
      {"code": "mi-ins-1", "type": "ins"},
      {"code": "mi-banner-1", "type": "banner"},
      {"code": "mi-splash-1", "type": "splash"}
    ]}
  ],
  "insCtrl": {"autoShow": true, "intTime": 60000, "intStep": 1, "offset": 3},
  "bannerCtrl": {"autoShow": true},
  "baseCtrl": {"isMergeInterstitial": false},
  "parameters": {
    "rateLevel1": "3",
    "rateLevel2": "9",
    "minHp": "2",
    "tutorialsLevel": "10",
    "offlineBaseTime": "20000",
    "nativeAdConfig": "{\"isOpen\":true,\"title\":{\"cn\":\"更多好玩\",\"en\":\"More games\"},\"button\":{\"cn\":\"马上开玩\",\"en\":\"Play Now\"},\"adList\":[{\"weight\":1,\"pkg\":\"com.example.forum.sudoku\",\"title\":{\"cn\":\"数独大本营\",\"en\":\"SudokuOur\"},\"desc\":{\"cn\":\"多人在线Pk,精品数独游戏社区\",\"en\":\"Multiplayer online PK, boutique Sudoku game community\"},\"link\":\"market://details?id=com.example.forum.sudoku\",\"img\":\"https://assets.example/SudokuWar/sudoku_pk_img_630.jpg\"}],\"loopCount\":1}"
  }
}"""
