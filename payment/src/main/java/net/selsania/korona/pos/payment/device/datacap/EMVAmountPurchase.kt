/*
 * Wraps an optional EMV purchase amount string as an Amount, defaulting to null.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class EMVAmountPurchase(
    @param:JsonProperty("Purchase") val purchase: String? = null
) : Amount
