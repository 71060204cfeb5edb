/*
 * A sealed Message subtype serialized polymorphically, so its implementations must sit in this
 * module and package.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Polymorphic
@SerialName("ServerSendable")
sealed interface ServerSendable : Message
