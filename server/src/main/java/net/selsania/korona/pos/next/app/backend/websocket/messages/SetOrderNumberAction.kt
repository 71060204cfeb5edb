/*
 * Follows the same flow as the receipt-email handler, but for an order number. The manager applies
 * orderNumber to the current transaction, a success is sent back to the POS as a
 * TransactionUpdate, and a failure is routed to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.SetOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun SetOrderNumberAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value

    val result = transactionManager.setOrderNumberOnTransaction(
        orderNumber = orderNumber,
        salesTransaction = currentTransaction,
    )

    // The update copies the incoming action's contextId and converts the transaction for this
    // posId, which is also the address WebsocketPos.send uses.
    result.onSuccess { transaction ->
        val sendable = TransactionUpdate(
            contextId = contextId,
            transaction = transaction.toPosTransaction(posId)
        )

        WebsocketPos.send(posId, sendable)
    }

    // The failure is not rethrown; handleError receives the action itself together with the
    // throwable and posId.
    result.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
