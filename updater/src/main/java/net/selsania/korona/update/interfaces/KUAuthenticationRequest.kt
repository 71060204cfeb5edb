/*
 * Implementers supply the bytes to sign through getSignedData; sign hashes them with SHA-256 under
 * RSA and stores the Base64 result in the mutable signature field. verifySignature decodes that
 * field and checks it against the same bytes, so it succeeds only when getSignedData yields
 * identical bytes on both sides.
 */
package net.selsania.korona.update.interfaces

import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.time.Instant
import java.util.Base64

interface KUAuthenticationRequest {
    val ts: Instant
    var signature: String?

    fun getSignedData(): ByteArray

    fun sign(privateKey: PrivateKey) {
        val signer = Signature.getInstance("SHA256withRSA")
        signer.initSign(privateKey)
        signer.update(getSignedData())
        this.signature = Base64.getEncoder().encodeToString(signer.sign())
    }

    fun verifySignature(publicKey: PublicKey): Boolean {
        val signature = Base64.getDecoder().decode(this.signature)
        val signer = Signature.getInstance("SHA256withRSA")
        signer.initVerify(publicKey)
        signer.update(getSignedData())
        return signer.verify(signature)
    }
}
