/*
 * Date-time helpers: a Kotlin epoch constant, adding a TimePeriod to an OffsetDateTime, and second
 * truncation.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import java.time.Instant
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit

import kotlinx.datetime.toKotlinInstant

import net.selsania.korona.pos.next.core.data.models.TimePeriod

val EPOCH_DATE_TIME_KOTLIN_INSTANT = Instant.EPOCH.toKotlinInstant()

/**
 * Null fields add zero, and the order matters: with days added before months, Jan 30 plus one day
 * and one month gives the end of February.
 */
operator fun OffsetDateTime.plus(period: TimePeriod): OffsetDateTime = this
    .plusDays(period.days?.toLong() ?: 0)
    .plusHours(period.hours?.toLong() ?: 0)
    .plusMinutes(period.minutes?.toLong() ?: 0)
    .plusMonths(period.months?.toLong() ?: 0)
    .plusSeconds(period.seconds?.toLong() ?: 0)
    .plusWeeks(period.weeks?.toLong() ?: 0)
    .plusYears(period.years?.toLong() ?: 0)

fun OffsetDateTime.truncateForStudio(): OffsetDateTime {
    // Cuts sub-second precision, so 12:00:05.789 becomes 12:00:05.
    return this.truncatedTo(ChronoUnit.SECONDS)
}
