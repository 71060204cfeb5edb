/*
 * Holds a ticket record for kotlinx.serialization: every property is nullable and defaults to
 * null, so fields missing from the input decode as null instead of failing. The id goes through
 * the kotlinx.uuid default serializer, and nested entries and personalization decode through their
 * own schema types.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The class descriptor is named "Ticket" instead of the Kotlin class name, which is what appears
 * in any polymorphic type discriminator.
 */
@SerialName(value = "Ticket")

@Serializable
public data class TicketSchema (

    @SerialName(value = "active")
    val active: Boolean? = null,

    @SerialName(value = "creationDate")
    val creationDate: Instant? = null,

    @SerialName(value = "deactivationDate")
    val deactivationDate: Instant? = null,

    @SerialName(value = "externalTicket")
    val externalTicket: Boolean? = null,

    @SerialName(value = "groupSize")
    val groupSize: Long? = null,

    @SerialName(value = "id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,

    @SerialName(value = "lastUse")
    val lastUse: Instant? = null,

    @SerialName(value = "locked")
    val locked: Boolean? = null,

    @SerialName(value = "lockedTo")
    val lockedTo: Instant? = null,

    @SerialName(value = "number")
    val number: String? = null,

    @SerialName(value = "ticketEntries")
    val ticketEntries: List<TicketEntrySchema>? = null,

    @SerialName(value = "ticketPersonalization")
    val ticketPersonalization: TicketPersonalizationSchema? = null

)
