/*
 * Hashes strings with MD5, creates 2048-bit RSA key pairs, decrypts bytes with a key pair's
 * private key and turns a UUID into a short URL-safe token. The digest, key generator and cipher
 * are single shared instances built with the file, so hashing and decryption lock on them while in
 * use. Key generation and decryption report errors as Result failures that wrap a NextException
 * with the general error key.
 */
package net.selsania.korona.pos.next.core.utils

import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

import javax.crypto.Cipher

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/** Creates a MD5 hash of the given string */
fun md5(input: String): String {
    val md = md5Digest
    val digestBytes = synchronized(md) { md.digest(input.toByteArray()) }
    // BigInteger drops leading zero bytes, so a digest starting with 0x0f would print one hex
    // digit short; padding restores the fixed 32 characters of a 16-byte digest.
    return BigInteger(1, digestBytes).toString(16).padStart(32, '0')
}

/** Generates a KeyPair using the RSA algorithm */
fun generateKey(): Result<KeyPair> {
    return try {
        rsaKeyGenerator.initialize(2048)
        val pair = rsaKeyGenerator.genKeyPair()
        return Result.success(pair)
    } catch (e: Exception) {
        Result.failure(NextException(MessageKey.GENERAL_ERROR, e))
    }
}

/** Decrypts the given ByteArray using the private part of the KeyPair */
fun KeyPair.decryptData(bytes: ByteArray): Result<ByteArray> {
    return try {
        val cipher = rsaCipher
        // Init and doFinal share one lock, so no other thread can re-init the shared cipher
        // between the two calls.
        synchronized(cipher) {
            cipher.init(Cipher.DECRYPT_MODE, this.private)
            Result.success(cipher.doFinal(bytes))
        }
    } catch (e: Exception) {
        Result.failure(NextException(MessageKey.GENERAL_ERROR, e))
    }
}

fun encodeUUIDForDigitalReceipt(uuid: UUID): String {
    val encoder = Base64.getUrlEncoder().withoutPadding()
    // Two 8-byte longs fill the 16 bytes exactly, and unpadded URL-safe Base64 of 16 bytes is
    // always 22 characters.
    val byteBuffer = ByteBuffer.allocate(16)
        .putLong(uuid.mostSignificantBits)
        .putLong(uuid.leastSignificantBits)

    return encoder.encodeToString(byteBuffer.array())
}

private val md5Digest = MessageDigest.getInstance("MD5")
private val rsaKeyGenerator = KeyPairGenerator.getInstance("RSA")
private val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
