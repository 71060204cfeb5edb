/*
 * Success response body returning one token string, serialized under the name AuthResponseSuccess.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AuthResponseSuccess")
data class AuthResponseSuccess(val token: String)
