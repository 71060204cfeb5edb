/*
 * Pairs a modifier's UUID with its string-keyed temporary external references.
 */
package net.selsania.korona.pos.next.app.backend.convert.pluginApi

import java.util.UUID

data class ModifierInformation(
    val id: UUID,
    val temporaryExternalReferences: Map<String, String>
)
