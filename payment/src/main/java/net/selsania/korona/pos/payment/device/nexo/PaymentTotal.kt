/*
 * Serializable total holding amount, count and type, each as a string.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentTotal(
    val transactionAmount: String,
    val transactionCount: String,
    val transactionType: String,
)
