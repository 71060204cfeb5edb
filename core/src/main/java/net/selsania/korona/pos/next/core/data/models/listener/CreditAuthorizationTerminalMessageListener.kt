/*
 * A suspending callback that receives terminal message lines together with an execution state and
 * the POS id.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID
import net.selsania.korona.pos.next.model.core.ExecutionState

interface CreditAuthorizationTerminalMessageListener : Listener {
    suspend fun process(
        messageLines: List<String>,
        executionState: ExecutionState,
        posId: UUID,
    )
}
