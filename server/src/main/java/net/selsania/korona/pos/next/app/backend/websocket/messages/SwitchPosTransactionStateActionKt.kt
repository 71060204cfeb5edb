/*
 * Handles a POS websocket request to move the current sales transaction into booking or payment
 * state. The wire enum value is mapped onto the core transaction state and passed to the
 * transaction manager. The manager's Result decides the reply: success sends the updated
 * transaction back to the same POS as a TransactionUpdate tagged with the request's contextId, and
 * failure goes to handleError with the POS id.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun SwitchPosTransactionStateAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // The manager is looked up in Koin on each call, using the Bootstrap.posNext qualifier.
    val manager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value
    val newState = when (transactionState.knownValue) {
        PosTransaction.TransactionState.BOOKING -> SalesTransaction.TransactionState.BOOKING
        PosTransaction.TransactionState.PAYMENT -> SalesTransaction.TransactionState.PAYMENT
        // knownValue is null when the received state matched no known constant; this throws before
        // the manager is called, so handleError is not reached for it.
        null -> throw NextException("Unknown ${PosTransaction.TransactionState::class.simpleName}: ${transactionState.unknownValue}", MessageKey.GENERAL_ERROR)
    }
    manager.switchTransactionState(currentTransaction, newState)
        .onSuccess { transaction ->
            WebsocketPos.send(
                posId,
                TransactionUpdate(
                    contextId = this.contextId,
                    transaction = transaction.toPosTransaction(posId)
                )
            )
        }
        .onFailure { error ->
            this.handleError(error, posId)
        }
}
