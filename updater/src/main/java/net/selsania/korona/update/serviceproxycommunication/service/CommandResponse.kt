/*
 * Defines a serializable sealed message type for replies that carry the UUID of the command they
 * answer.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
sealed interface CommandResponse : ServiceMessage {
    val commandId: UUID
}
