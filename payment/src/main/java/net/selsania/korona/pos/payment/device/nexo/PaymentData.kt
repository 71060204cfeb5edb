/*
 * Serializable holder for a single required payment type string.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class PaymentData(
    val paymentType: String,
)
