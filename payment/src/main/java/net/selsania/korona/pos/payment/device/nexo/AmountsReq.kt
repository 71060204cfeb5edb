/*
 * Serializable pair of currency and requested amount, with the amount held as text rather than a
 * number.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class AmountsReq(
    val currency: String,
    val requestedAmount: String
)
