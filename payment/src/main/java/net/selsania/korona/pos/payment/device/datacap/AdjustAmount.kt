/*
 * Holds optional purchase and gratuity amounts as strings, named Purchase and Gratuity when
 * Jackson serializes them.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class AdjustAmount(
    @JsonProperty("Purchase")
    val purchase: String? = null,
    @JsonProperty("Gratuity")
    val gratuity: String? = null
) : Amount
