/*
 * Sealed serializable subtype of Message, encoded under the name ClientSendable.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ClientSendable")
sealed interface ClientSendable : Message
