/*
 * Sealed serializable root for proxy messages, each exposing an optional ccId.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
sealed interface ProxyMessage {
    val ccId: UUID?
}
