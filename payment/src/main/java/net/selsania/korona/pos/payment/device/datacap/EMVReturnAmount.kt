/*
 * Carries one optional purchase amount as text, as an implementation of Amount.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class EMVReturnAmount(
    @JsonProperty("Purchase")
    val purchase: String? = null
) : Amount
