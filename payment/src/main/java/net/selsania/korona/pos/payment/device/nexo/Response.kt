/*
 * Serializable response outcome: result is required, while errorCondition and additionalResponse
 * default to null.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class Response(
    val result: String,
    val errorCondition: String? = null,
    val additionalResponse: String? = null
)
