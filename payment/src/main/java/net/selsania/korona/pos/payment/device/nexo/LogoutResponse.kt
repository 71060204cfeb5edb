/*
 * Declares the serializable logout response, whose only content is a single required Response
 * value.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class LogoutResponse(
    val response: Response
)
