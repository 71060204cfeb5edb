package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so JSON lacking either key still decodes.
 */
@Serializable
@SerialName("TicketNumberBulk")
data class TicketNumberBulkSchema(
    /**
     * Identifizierungs-Wert des Vorgangs, dem die Ticketnummer zugeordnet werden soll.
     */
    val referenceIdOrIndex: String? = null,
    val ticketNumber: String? = null,
)
