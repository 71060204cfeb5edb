/*
 * Defines a kotlinx.serialization model for an external ticket configuration, where every field is
 * nullable and defaults to null so that absent keys decode without error.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.serializers.DateTimePeriodIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name is "ExternalTicketConfiguration" rather than the class name. The id uses the
 * kotlinx-uuid serializer, and both period fields are ISO-8601 text, such as "P3D" for three days.
 */
@Serializable
@SerialName("ExternalTicketConfiguration")
data class ExternalTicketConfigurationSchema(
    val groupSize: Long? = null,

    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,

    val name: String? = null,

    val number: String? = null,

    val pattern: String? = null,

    val ticketEntries: List<TicketEntrySchema>? = null,

    val validFromDays: Int? = null,

    @Serializable(with = DateTimePeriodIso8601Serializer::class)
    val validFromPeriod: DateTimePeriod? = null,

    val validToDays: Int? = null,

    @Serializable(with = DateTimePeriodIso8601Serializer::class)
    val validToPeriod: DateTimePeriod? = null,
)
