package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.core.ExecutionState

/**
 * Message lines reported by a credit authorization terminal, together with the current execution state.
 */
@Serializable
@SerialName("CreditAuthorizationTerminalMessage")
data class CreditAuthorizationTerminalMessage(
    val messageLines: List<String>,
    override val executionState: ExecutionState,
) : SubscriptionExecutionState, SubscriptionContent
