/*
 * Serializable reply that wraps one required Response value and has no other fields.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class DisplayResponse(
    val response: Response,
)
