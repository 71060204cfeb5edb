/*
 * Failure response body carrying one AuthResponseFailedCause value as its cause.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AuthResponseFailed")
data class AuthResponseFailed(val cause: AuthResponseFailedCause)
