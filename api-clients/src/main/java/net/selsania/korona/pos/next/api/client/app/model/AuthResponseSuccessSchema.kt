package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized as AuthResponseSuccess, so renaming the class keeps the wire name.
 */
@Serializable
@SerialName("AuthResponseSuccess")
/**
 * Schema of a successful authorize result carrying a user token.
 */
data class AuthResponseSuccessSchema(
      /** Token that can be used to identify the authorized user */
  val token: String,

)
