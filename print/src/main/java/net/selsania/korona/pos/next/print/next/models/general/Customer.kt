package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Represents a customer.
 */
@Serializable
@SerialName("Customer")
data class Customer(
    @JsonSchema.Description(lines = ["The display name of the customer."])
    val name: String = "",
    @JsonSchema.Description(lines = ["The number of the customer."])
    val number: String = "",
)
