package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ticket data for creating new virtual ticket
 *
 * @param customTicketNumberPrefix Optional custom prefix for ticket number
 * @param newTicketNumber ticket number to set on new ticket
 * @param referenceIdOrIndex The reference which newly created ticket is linked to
 * @param ticketImage Image which is used for the new ticket
 * @param ticketInformation Additional informations for the new ticket
 * @param validityData Dates which defines validity of ticket
 * @param ticketPersonalization Additional informations for to use to personalize ticket
 */
@Serializable
@SerialName(value = "CreateTicketData")
data class CreateTicketDataSchema (

    @SerialName(value = "customTicketNumberPrefix")
    val customTicketNumberPrefix: String? = null,

    @SerialName(value = "newTicketNumber")
    val newTicketNumber: String? = null,

    @SerialName(value = "referenceIdOrIndex")
    val referenceIdOrIndex: String? = null,

    @SerialName(value = "ticketImage")
    val ticketImage: TicketImageSchema? = null,

    @SerialName(value = "ticketInformation")
    val ticketInformation: TicketInformationSchema? = null,

    @SerialName(value = "ticketPersonalization")
    val ticketPersonalization: TicketPersonalizationSchema? = null,

    @SerialName(value = "validityData")
    val validityData: ValidityDataSchema

)
