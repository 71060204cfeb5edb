/*
 * Carries a ticket update as a kotlinx.serialization payload whose JSON keys match the property
 * names; every field defaults to null, so a missing key decodes as null and an unset field is left
 * out unless the Json instance encodes defaults.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name replaces the qualified class name wherever a type name is written,
 * such as a polymorphic discriminator.
 */
@Serializable
@SerialName("UpdateTicketData")
data class UpdateTicketDataSchema(
    @SerialName("customTicketNumberPrefix")
    val customTicketNumberPrefix: String? = null,
    @SerialName("newTicketNumber")
    val newTicketNumber: String? = null,
    @SerialName("referenceIdOrIndex")
    val referenceIdOrIndex: String? = null,
    @SerialName("ticketImage")
    val ticketImage: TicketImageSchema? = null,
    @SerialName("ticketInformation")
    val ticketInformation: TicketInformationSchema? = null,
    @SerialName("ticketNumber")
    val ticketNumber: String? = null,
    @SerialName("ticketPersonalization")
    val ticketPersonalization: TicketPersonalizationSchema? = null,
    @SerialName("validityData")
    val validityData: ValidityDataSchema? = null
)
