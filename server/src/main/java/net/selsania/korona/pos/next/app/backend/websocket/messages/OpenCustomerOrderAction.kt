/*
 * Handles a websocket request to open a customer order on a POS. If the current sales transaction
 * holds anything, it is parked through a TransactionManager resolved from Koin under the posNext
 * qualifier. The referenced order is then loaded onto the resulting transaction. The outcome goes
 * back to that POS as a TransactionUpdate, or to handleError on failure.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.OpenCustomerOrderAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

/**
 * If parking fails, getOrThrow rethrows the error, so it leaves handle as an exception instead of
 * reaching handleError.
 */
suspend fun OpenCustomerOrderAction.handle(posId: UUID, currentTransaction: SalesTransaction)  {
    // A non-empty transaction is parked first; the customer order is loaded onto the result
    val parked = if (currentTransaction.isEmpty) currentTransaction else KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value.parkTransaction(currentTransaction).getOrThrow()

    KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value.loadCustomerOrderOnTransaction(
        customerOrderReference.toCoreReference(),
        parked
    ).onSuccess {
        // The update echoes the incoming message's contextId and carries the loaded transaction,
        // converted for this posId.
        WebsocketPos.send(
            posId,
            TransactionUpdate(
                this@handle.contextId,
                it.toPosTransaction(posId)
            )
        )
    }.onFailure { e ->
        handleError(e, posId)
    }
}
