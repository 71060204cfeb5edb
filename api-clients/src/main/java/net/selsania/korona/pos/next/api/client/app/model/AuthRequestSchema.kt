/*
 * Carries one token string, serialized with kotlinx.serialization under the serial name
 * AuthRequest.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "AuthRequest")
public data class AuthRequestSchema(
  public val token: String,
)
