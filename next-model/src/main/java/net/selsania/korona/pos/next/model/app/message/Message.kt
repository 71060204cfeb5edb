/*
 * Declares a serializable sealed base type for app messages, each tied to a context id.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Message")
sealed interface Message {
    val contextId: String
}
