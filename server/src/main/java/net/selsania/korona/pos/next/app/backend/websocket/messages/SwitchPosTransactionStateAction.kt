/*
 * Switches a POS client's current transaction between booking and payment. The handler resolves
 * the transaction manager, maps the wire enum to the core enum, and asks the manager to switch
 * state. On success it pushes the updated transaction back over the websocket; on failure it
 * passes the error to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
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

/**
 * Handles a [SwitchPosTransactionStateAction] received from a POS client.
 * @throws NextException in case of errors.
 */
suspend fun SwitchPosTransactionStateAction.handle(posId: UUID) {
    // The value is resolved through Koin with the posNext qualifier on every call, and .value
    // resolves it at once.
    val transactionManager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value

    // A constant the client sent that this build does not know has no knownValue, so it is thrown
    // as a NextException instead of going to handleError. The when lists every known constant, so
    // a new one must be mapped here before it compiles.
    val state = when (transactionState.knownValue ?: throw NextException("Unknown ${PosTransaction.TransactionState::class.simpleName}: ${transactionState.unknownValue}", MessageKey.GENERAL_ERROR)) {
        PosTransaction.TransactionState.BOOKING -> SalesTransaction.TransactionState.BOOKING
        PosTransaction.TransactionState.PAYMENT -> SalesTransaction.TransactionState.PAYMENT
    }

    getCurrentTransaction(posId).let { currentTransaction ->
        transactionManager.switchTransactionState(currentTransaction, state)
    }.onSuccess {
        // The reply reuses the request's contextId and converts the switched transaction for this
        // posId.
        TransactionUpdate(contextId, it.toPosTransaction(posId)).let { message -> WebsocketPos.send(posId, message) }
    }.onFailure { exception -> handleError(this, exception, posId) }
}
