/*
 * Handles a websocket request to unassign the seller from one sale bundle in the current
 * transaction. The sale manager applies the change. The result is either sent back to the same POS
 * as a transaction update or passed with the action to the error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.model.app.message.RemoveSellerFromSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun RemoveSellerFromSaleBundleAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
  // saleBundleId arrives as a kotlinx UUID and is converted to java.util.UUID before it is handed
  // to the manager.
  KoinJavaComponent.inject<SaleManager>(SaleManager::class.java, Bootstrap.posNext.qualifier).value
    .removeSellerFromSaleBundle(saleBundleId.toJavaUUID(), currentTransaction)
    .onSuccess {
      WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
    }
    .onFailure {
      handleError(this@handle, it, posId)
    }
}
