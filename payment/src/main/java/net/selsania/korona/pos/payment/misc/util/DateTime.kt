/*
 * Converts between java.time OffsetDateTime and kotlinx Instant; the offset is lost going to
 * Instant, so callers must supply one going back.
 */
package net.selsania.korona.pos.payment.misc.util

import java.time.OffsetDateTime
import java.time.ZoneOffset

import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant
import kotlinx.datetime.toKotlinInstant

fun OffsetDateTime.toKotlinInstant(): Instant {
    return this.toInstant().toKotlinInstant()
}

fun Instant.toJavaOffsetDateTime(zoneOffset: ZoneOffset): OffsetDateTime {
    return OffsetDateTime.ofInstant(
        this.toJavaInstant(),
        zoneOffset
    )
}
