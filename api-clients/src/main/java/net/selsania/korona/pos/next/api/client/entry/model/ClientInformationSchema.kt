package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param timeZoneName the name of the time zone, e. g. 'Europe/Berlin'
 * @param timeZoneOffsetSeconds the time zone offset in seconds
 */
@Serializable
@SerialName(value = "ClientInformation")
data class ClientInformationSchema(

    @SerialName("clientId")
    val clientId: String? = null,
    @SerialName("ticketImageInformation")
    val ticketImageInformation: TicketImageInformationSchema? = null,
    /* the name of the time zone, e. g. 'Europe/Berlin' */
    @SerialName("timeZoneName")
    val timeZoneName: String? = null,
    /* the time zone offset in seconds */
    @SerialName("timeZoneOffsetSeconds")
    val timeZoneOffsetSeconds: Int? = null,
)
