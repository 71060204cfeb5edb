/*
 * Cashier data for printing; defaults let decoding succeed when either field is missing.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Serialized under the name Cashier, whatever the Kotlin package.
 */
@Serializable
@SerialName("Cashier")
data class Cashier(
    @JsonSchema.Description("The display name of the cashier.")
    val name: String = "",

    @JsonSchema.Description("The number of the cashier.")
    val number: String = "",
)
