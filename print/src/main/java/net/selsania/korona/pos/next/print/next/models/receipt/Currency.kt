/*
 * Wraps a receipt's ISO 4217 currency code as serializable data named Currency.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("Currency")
data class Currency(
        @JsonSchema.Description("The ISO 4217 currency code.")
        val currencyCode: String,
)
