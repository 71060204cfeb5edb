/*
 * Immutable value holding a fiscal unit's UUID, serial, description, state text and error flag.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import java.util.UUID

data class FiscalUnitReference(
    val uid: UUID,
    val serialNumber: String,
    val description: String,
    val state: String,
    val error: Boolean
)
