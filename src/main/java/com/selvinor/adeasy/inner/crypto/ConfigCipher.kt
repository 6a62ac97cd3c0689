package com.selvinor.adeasy.inner.crypto

import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encoding of the downloaded config file: AES/CBC/PKCS5Padding under the KeyManager key, the
 * random 16-byte IV before the cipher text, all in Base64.
 */
object ConfigCipher {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    fun encrypt(text: String, key: ByteArray, charset: Charset): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(charset)))
    }

    /** The text, or null when the data is not a config encrypted under this key. */
    fun decrypt(data: String, key: ByteArray, charset: Charset): String? {
        return try {
            val bytes = Base64.getDecoder().decode(data.trim())
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), charset)
        } catch (e: Exception) {
            null
        }
    }
}
