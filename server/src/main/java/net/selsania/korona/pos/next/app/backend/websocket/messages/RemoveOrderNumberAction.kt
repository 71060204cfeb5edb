/*
 * Handles a websocket request to remove the order number from the current sales transaction. The
 * work is delegated to the transaction manager. The requesting POS then gets either the converted
 * transaction as an update, or the failure is routed to the error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.RemoveOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun RemoveOrderNumberAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
  // The Koin lookup uses the posNext qualifier and reads the lazy value immediately, so the
  // manager is resolved again on every handled message.
  KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value
    .removeOrderNumberFromTransaction(currentTransaction)
    .onSuccess {
      WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
    }
    .onFailure {
      handleError(this@handle, it, posId)
    }
}
