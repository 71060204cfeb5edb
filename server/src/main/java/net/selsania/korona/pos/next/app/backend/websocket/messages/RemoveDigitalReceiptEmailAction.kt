/*
 * Handles a websocket request to drop the digital receipt email from the POS's current sales
 * transaction. The transaction manager makes the change. On success, the updated transaction is
 * converted and pushed back to the same POS; any failure goes to the shared error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.RemoveDigitalReceiptEmailAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun RemoveDigitalReceiptEmailAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
  KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value
    .removeDigitalReceiptEmail(currentTransaction)
    .onSuccess {
      // contextId is taken from the incoming action, so the client can match this update to the
      // request it sent.
      WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
    }
    .onFailure {
      handleError(this@handle, it, posId)
    }
}
