/*
 * Models a supplemental external ticket configuration as a kotlinx.serialization data class.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only validityData lacks a default, so decoding fails without it; the other fields become null
 * when absent.
 */
@Serializable
@SerialName("SupplementalExternalTicketConfiguration")
data class SupplementalExternalTicketConfigurationSchema(
    val name: String? = null,
    val number: String? = null,
    val pattern: String? = null,
    val ticketInformation: TicketInformationSchema? = null,
    val validityData: ValidityDataSchema,
)
