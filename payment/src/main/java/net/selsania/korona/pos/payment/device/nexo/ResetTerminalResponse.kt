/*
 * Serializable reply to a terminal reset that holds only the shared Response.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class ResetTerminalResponse(
    val response: Response
)
