/*
 * Holds a transaction ID and its timestamp as strings, serializable with kotlinx.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class SaleTransactionID(
    val transactionID: String,
    val timeStamp: String
)
