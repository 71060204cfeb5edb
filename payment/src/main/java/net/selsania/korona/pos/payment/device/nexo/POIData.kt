/*
 * Serializable record of a POI transaction ID plus an optional acquirer transaction ID.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

/**
 * Because acquirerTransactionID defaults to null, decoding accepts input that omits it.
 */
@Serializable
data class POIData(
    val POITransactionID: POITransactionID,
    val acquirerTransactionID: String? = null,
)
