/*
 * Serializable message holding one UnauthResponseFailedCause, with its serial name fixed as
 * UnauthResponseFailed.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("UnauthResponseFailed")
data class UnauthResponseFailed(
    val cause: UnauthResponseFailedCause
)
