/*
 * Cancels the POS's current sales transaction when a websocket action asks for it. The
 * TransactionManager is resolved from Koin under the posNext qualifier. Its result is either sent
 * to the same POS as a TransactionUpdate tagged with the action's contextId, or passed to
 * handleError together with the original action.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun CancelPosTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // startNew is passed as true, and on success the POS receives the transaction the manager
    // returns, not currentTransaction.
    val result = transactionManager.cancelTransaction(currentTransaction, startNew = true)

    result.onSuccess {
        WebsocketPos.send(
            posId = posId,
            content = TransactionUpdate(
                contextId = contextId,
                transaction = it.toPosTransaction(activePosId = posId)
            )
        )
    }.onFailure {
        handleError(actionRequest = this, it, posId = posId)
    }
}
