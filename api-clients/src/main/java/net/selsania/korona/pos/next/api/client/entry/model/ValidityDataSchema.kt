/*
 * Holds the validity rules of an entry as a kotlinx.serialization data class, with instants,
 * periods and times as kotlinx-datetime types and the allowed weekdays as a nested enum.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any key may be absent when decoding. The class-level serial
 * name sets the descriptor's name, not the field keys.
 */
@Serializable
@SerialName("ValidityData")
data class ValidityDataSchema(
    val entryGates: List<String>? = null,
    val groupSize: Long? = null,
    val reEntryLock: Long? = null,
    val usesMax: Long? = null,
    val validFrom: Instant? = null,
    val validFromDays: Int? = null,
    val validFromPeriod: DateTimePeriod? = null,
    val validFromTime: LocalTime? = null,
    val validOnWeekday: List<ValidOnWeekdayEnum>? = null,
    val validTo: Instant? = null,
    val validToAfterFirstUse: DateTimePeriod? = null,
    val validToAfterFirstUseInDays: Long? = null,
    val validToDays: Int? = null,
    val validToPeriod: DateTimePeriod? = null,
    val validToTime: LocalTime? = null
) {
    @Suppress("EnumEntryName")
    enum class ValidOnWeekdayEnum {
        /**
         * Each entry's serial name equals its own uppercase name, so decoding a weekday string
         * outside these seven fails.
         */
        @SerialName(value = "MONDAY") MONDAY,
        @SerialName(value = "TUESDAY") TUESDAY,
        @SerialName(value = "WEDNESDAY") WEDNESDAY,
        @SerialName(value = "THURSDAY") THURSDAY,
        @SerialName(value = "FRIDAY") FRIDAY,
        @SerialName(value = "SATURDAY") SATURDAY,
        @SerialName(value = "SUNDAY") SUNDAY,
    }
}
