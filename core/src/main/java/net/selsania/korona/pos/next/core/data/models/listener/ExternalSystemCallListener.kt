/*
 * A suspending callback that is given a batch of external system calls, along with the POS id and
 * its sales transaction.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

interface ExternalSystemCallListener : Listener {
    /**
     * It reports outcomes as a map from UUID to Result.
     */
    suspend fun notifyNewCalls(
        calls: List<ExternalSystemCall>,
        posId: UUID,
        salesTransaction: SalesTransaction,
    ): Map<UUID, Result<Unit>>

}
