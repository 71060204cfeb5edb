package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer

/**
 * ticket image
 *
 * @param data image data
 * @param imageType image type
 */
@Serializable
@SerialName("TicketImage")
data class TicketImageSchema(
    @Serializable(with = ByteArrayWrapperSerializer::class)
    val data: ByteArrayWrapper,
    val imageType: String? = null,
)
