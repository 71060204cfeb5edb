/*
 * Attaches a cashier's answer to a request for additional receipt info, then reports the new
 * transaction state to the POS. TransactionManager is resolved from Koin under the qualifier in
 * Bootstrap.posNext. The answer text and the converted type reference are added to the current
 * transaction. On success, the updated transaction is converted for this POS and sent back as a
 * TransactionUpdate. On failure, the error goes to handleError for the same POS.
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
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun AnswerAdditionalInfoAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    transactionManager.addAdditionalReceiptInfo(
        salesTransaction = currentTransaction,
        text = this.answer,
        additionalReceiptInfoType = this.additionalInfoTypeReference.toCoreReference()
    ).onSuccess { salesTransaction ->
        val transaction = salesTransaction.toPosTransaction(posId)
        // The update carries the incoming action's contextId, so the client can match it to the
        // request it sent.
        val transactionUpdate = TransactionUpdate(contextId, transaction)
        WebsocketPos.send(posId, transactionUpdate)
    }.onFailure { handleError(it, posId) }
}
