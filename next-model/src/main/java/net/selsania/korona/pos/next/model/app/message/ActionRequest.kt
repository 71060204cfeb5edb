/*
 * A sealed, serializable family of request messages the client can send.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ActionRequest")
sealed interface ActionRequest : ClientSendable
