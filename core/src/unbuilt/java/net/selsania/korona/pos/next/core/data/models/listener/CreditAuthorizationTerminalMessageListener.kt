package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID

/**
 * Interface that represents the credit authorization terminal message listener. This interface listens
 * to messages of the credit authorization terminal.
 *
 */
interface CreditAuthorizationTerminalMessageListener : Listener {
    /**
     * Called when a new message comes in.
     *
     * @param messageLines The lines of the message.
     * @param posId The pos.id where the message is coming from.
     */
    suspend fun processMessage(messageLines: List<String>, posId: UUID)
}
