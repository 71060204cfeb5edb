/*
 * Sealed, serializable root of proxy commands, each carrying a UUID commandId.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
sealed interface Command : ProxyMessage {
    val commandId: UUID
}
