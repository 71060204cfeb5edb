package net.selsania.korona.update.serviceauth

import java.time.Clock
import java.time.Instant
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.interfaces.KUAuthenticationRequest
import net.selsania.korona.update.serializer.InstantSerializer

/**
 * Signature defaults to null, so an instance stays unsigned until it is set.
 */
@Serializable
data class KUClientAuthenticationRequest(
    val cid: String,                                   // Cloud account ID
    val cv: String,                                    // Update service version
    val pid: String,                                   // POS ID
    val cbu: String,                                   // Cloud base URL
    @Serializable(with = InstantSerializer::class)
    override val ts: Instant,                          // Timestamp
    override var signature: String? = null             // Signature over the signed data
) : KUAuthenticationRequest {

    /**
     * Secondary constructor converting the IDs to strings and using the current UTC time
     */
    constructor(cloudAccountId: UUID, updateServiceVersion: String, posId: UUID, cloudBaseUrl: String): this(
        cloudAccountId.toString(),
        updateServiceVersion,
        posId.toString(),
        cloudBaseUrl,
        Instant.now(Clock.systemUTC()),
    )

    /**
     * Field order here (cid, cbu, pid, cv) differs from declaration order, and any verifier must
     * rebuild these exact UTF-8 bytes. Only whole epoch seconds of ts are covered, and signature
     * is excluded.
     */
    override fun getSignedData() = "$cid:$cbu:$pid:$cv:${ts.epochSecond}".encodeToByteArray()

}
