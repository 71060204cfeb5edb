/*
 * Serializable cashier authorization request for a context, typed as an
 * InputActionResultSchemaInterface under the serial name "AuthorizeCashierAction".
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The password defaults to null, so JSON input may omit it, while contextId and pin are required.
 */
@Serializable
@SerialName("AuthorizeCashierAction")
@JsonClassDiscriminator(
    "type",
)
/** Authorizes a cashier by PIN and an optional password */
data class AuthorizeCashierAction(
      val contextId: String,
  val password: String? = null,
  val pin: String,

) : InputActionResultSchemaInterface
