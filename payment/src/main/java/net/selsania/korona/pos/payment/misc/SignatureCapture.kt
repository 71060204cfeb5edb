package net.selsania.korona.pos.payment.misc

/**
 * Callback that receives a captured signature as raw bytes.
 */
interface SignatureCapture {
    /**
     * Called with the captured signature.
     * @param sigBytes the signature data.
     */
    fun signatureCapture(sigBytes: ByteArray)
}
