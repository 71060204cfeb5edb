/*
 * Request root sent to Datacap; the client's mapper drops a null Transaction or Admin section.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class TStream(
    @JsonProperty("Transaction")
    val transaction: Transaction? = null,
    @JsonProperty("Admin")
    val admin: Admin? = null
)
