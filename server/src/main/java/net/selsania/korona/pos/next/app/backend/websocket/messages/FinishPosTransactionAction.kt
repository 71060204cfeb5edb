/*
 * Finishes the POS's current sales transaction through the transaction manager. It then either
 * sends the finished transaction to that POS as a transaction update or reports the error,
 * following the same inject, call and reply pattern as the voucher handlers.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun FinishPosTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val manager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value

    val response = manager.finishTransaction(currentTransaction)
    response.onSuccess {
        WebsocketPos.send(posId, TransactionUpdate(
            contextId = contextId,
            transaction = it.toPosTransaction(posId)
        ))
    }
    response.onFailure {
        // this@handle names the incoming action explicitly, so the error handler receives the
        // message itself along with the POS id.
        this@handle.handleError(it, posId)
    }
}
