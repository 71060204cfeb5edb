/*
 * Pairs an optional ticket with its referenceIdOrIndex string, both null by default.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial name is TicketBulk, not the class name.
 */
@Serializable
@SerialName("TicketBulk")
data class TicketBulkSchema (
    @SerialName("referenceIdOrIndex")
    val referenceIdOrIndex: String? = null,
    @SerialName("ticket")
    val ticket: TicketSchema? = null
)
