/*
 * Subscription content that carries message text as a list of lines, serialized under the name
 * CreditAuthorizationTerminalMessage.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CreditAuthorizationTerminalMessage")
data class CreditAuthorizationTerminalMessage(
    val messageLines: List<String>,
) : SubscriptionContent
