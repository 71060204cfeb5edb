package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ticket image information
 *
 * @param maxHeight max height of the image
 * @param maxWidth max width of the image
 */
@Serializable
@SerialName("TicketImageInformation")
data class TicketImageInformationSchema(
    val maxHeight: Int? = null,
    val maxWidth: Int? = null,
)
