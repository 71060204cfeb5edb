/*
 * Serializable payload pairing optional ticket information with required validity data; decoding
 * fails without validityData, while ticketInformation falls back to null.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The descriptor takes this serial name instead of the Kotlin class name.
 */
@SerialName("ExecuteCreationTaskData")
@Serializable
data class ExecuteCreationTaskDataSchema(
    @SerialName("ticketInformation")
    val ticketInformation: TicketInformationSchema? = null,
    @SerialName("validityData")
    val validityData: ValidityDataSchema
)
