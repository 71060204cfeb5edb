/*
 * Sealed serializable message base; implementers share this package and module, and ccId may be
 * null.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
sealed interface ServiceMessage {
    val ccId: UUID?
}
