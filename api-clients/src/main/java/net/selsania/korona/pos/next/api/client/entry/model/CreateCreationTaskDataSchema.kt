/*
 * Defines a serializable payload whose properties map to same-named JSON keys; only validityData
 * is required, and every other property is nullable with a null default.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding input that lacks validityData raises a serialization error, while any omitted optional
 * key decodes to null.
 */
@Serializable
@SerialName("CreateCreationTaskData")
data class CreateCreationTaskDataSchema (

    @SerialName("articleNumber")
    val articleNumber: String? = null,

    @SerialName("count")
    val count: Long? = null,

    @SerialName("description")
    val description: String? = null,

    @SerialName("ticketInformation")
    val ticketInformation: TicketInformationSchema? = null,

    @SerialName("ticketNumberStart")
    val ticketNumberStart: String? = null,

    @SerialName("user")
    val user: String? = null,

    @SerialName("validityData")
    val validityData: ValidityDataSchema

)
