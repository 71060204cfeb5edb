/*
 * Serializable pair of a transaction identifier and its timestamp, both kept as plain strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class POITransactionID(
    val transactionID: String,
    val timeStamp: String,
)
