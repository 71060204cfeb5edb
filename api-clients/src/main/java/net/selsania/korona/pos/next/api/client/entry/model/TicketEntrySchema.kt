/*
 * Describes one ticket entry as a kotlinx.serialization data class holding its id, use counters,
 * usage timestamps and validity window. Every property is nullable with a null default, so any key
 * missing from the input decodes to null. Instants travel as ISO-8601 strings, times of day
 * through LocalTimeIso8601Serializer, the period after first use as an ISO-8601 duration such as
 * P1D, and the id through the uuid library's default serializer.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalTime
import kotlinx.datetime.serializers.DateTimePeriodIso8601Serializer
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.datetime.serializers.LocalTimeIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The descriptor reports the serial name TicketEntry rather than the class name, for example as
 * the type discriminator if this class is encoded polymorphically.
 */
@SerialName(value = "TicketEntry")
@Serializable
public data class TicketEntrySchema(
    @Serializable(with = InstantIso8601Serializer::class)
    public val creationDate: Instant? = null,
    public val entryGates: List<String>? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val firstUse: Instant? = null,
    @Serializable(with = Serializer.Default::class)
    public val id: UUID? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val lastExit: Instant? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val lastUse: Instant? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val lockedTo: Instant? = null,
    public val reEntryLock: Long? = null,
    public val ticketInformation: TicketInformationSchema? = null,
    public val usedUp: Boolean? = null,
    public val uses: Long? = null,
    public val usesMax: Long? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val validFrom: Instant? = null,
    @Serializable(with = LocalTimeIso8601Serializer::class)
    public val validFromTime: LocalTime? = null,
    public val validOnWeekday: List<ValidOnWeekdayEnum>? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    public val validTo: Instant? = null,
    @Serializable(with = DateTimePeriodIso8601Serializer::class)
    public val validToAfterFirstUse: DateTimePeriod? = null,
    public val validToAfterFirstUseInDays: Long? = null,
    @Serializable(with = LocalTimeIso8601Serializer::class)
    public val validToTime: LocalTime? = null,
) {

    /**
     * values: MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
     */

    public enum class ValidOnWeekdayEnum {
        /**
         * Each serial name equals its constant's name, so the wire values stay the upper-case
         * weekday names even if a constant is renamed while its annotation is kept.
         */
        @SerialName("MONDAY")
        MONDAY,

        @SerialName("TUESDAY")
        TUESDAY,

        @SerialName("WEDNESDAY")
        WEDNESDAY,

        @SerialName("THURSDAY")
        THURSDAY,

        @SerialName("FRIDAY")
        FRIDAY,

        @SerialName("SATURDAY")
        SATURDAY,

        /**
         * With default Json settings, a weekday string outside these seven fails decoding of the
         * whole entry.
         */
        @SerialName("SUNDAY")
        SUNDAY,
    }
}
