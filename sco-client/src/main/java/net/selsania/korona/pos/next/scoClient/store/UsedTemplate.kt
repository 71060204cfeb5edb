/*
 * Serializable set of template sources, stored in Settings.usedTemplate.
 */
package net.selsania.korona.pos.next.scoClient.store

import kotlinx.serialization.Serializable

@Serializable
enum class UsedTemplate {
    EMBEDDED,
    FILE_SYSTEM,
    ONLINE,
}
