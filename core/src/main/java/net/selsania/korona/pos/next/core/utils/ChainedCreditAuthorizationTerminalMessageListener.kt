/*
 * Lets two listeners receive the same terminal message lines by forwarding each process call to
 * the previous listener first and then to the new one.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.listener.CreditAuthorizationTerminalMessageListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.model.core.ExecutionState

/**
 * Internal class to chain multiple [CreditAuthorizationTerminalMessageListener]s together.
 */
internal class ChainedCreditAuthorizationTerminalMessageListener(
    private val previousListener: Listener?,
    private val listener: Listener,
) : CreditAuthorizationTerminalMessageListener {
    /**
     * Both listeners receive identical arguments. An exception from the first stops the call
     * before the second listener sees the message.
     */
    override suspend fun process(
        messageLines: List<String>,
        executionState: ExecutionState,
        posId: UUID,
    ) {
        (previousListener as CreditAuthorizationTerminalMessageListener)
            .process(messageLines, executionState, posId)

        (listener as CreditAuthorizationTerminalMessageListener)
            .process(messageLines, executionState, posId)
    }
}
