/*
 * Sealed, polymorphically serialized request type under the serial name "InfoRequest" that extends
 * ClientSendable.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Polymorphic
@SerialName("InfoRequest")
sealed interface InfoRequest: ClientSendable
