package com.selvinor.adeasy.utils

import java.security.MessageDigest

/**
 * The AES key of one kind of SDK data (1: the online config file), shared with the config server.
 */
class KeyManager(private val type: Int) {

    fun getKey(): ByteArray {
        return MessageDigest.getInstance("SHA-256")
                .digest("com.selvinor.adeasy.key.$type".toByteArray(Charsets.UTF_8))
                .copyOf(16)
    }
}
