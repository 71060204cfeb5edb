/*
 * Handles a websocket request to park the POS's current sales transaction. It fetches the
 * TransactionManager from Koin, asks it to park the given transaction, and reports the result to
 * the same posId, either as a TransactionUpdate or through handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.ParkPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

/**
 * Parks unconditionally, even an empty transaction, unlike the customer-order handler.
 */
suspend fun ParkPosTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction)  {
    // The manager is resolved from Koin on each call, with Bootstrap.posNext.qualifier choosing
    // the binding; if that lookup throws, the exception leaves this handler instead of reaching
    // handleError.
    KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value.parkTransaction(currentTransaction).onSuccess {
        // Sends back the transaction returned by parkTransaction, tagged with the request's
        // contextId; failures go to handleError.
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
