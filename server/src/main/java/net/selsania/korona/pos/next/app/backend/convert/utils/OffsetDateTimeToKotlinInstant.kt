/*
 * Converts a nullable OffsetDateTime to a kotlinx Instant and passes null through.
 */
package net.selsania.korona.pos.next.app.backend.convert.utils

import java.time.OffsetDateTime
import kotlinx.datetime.toKotlinInstant

fun OffsetDateTime?.toKotlinInstant() = this?.toInstant()?.toKotlinInstant()
