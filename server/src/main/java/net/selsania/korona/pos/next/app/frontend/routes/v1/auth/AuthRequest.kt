/*
 * Request body holding one token string, serialized under the name AuthRequest.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AuthRequest")
data class AuthRequest(val token: String)
