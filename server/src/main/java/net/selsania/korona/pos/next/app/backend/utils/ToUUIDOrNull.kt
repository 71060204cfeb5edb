/*
 * Parses a UUID and returns null, instead of throwing, for null or malformed input.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.util.UUID

fun String?.toUUIDOrNull() = try {
    UUID.fromString(this)
} catch (e: Exception) {
    null
}
