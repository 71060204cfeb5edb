/*
 * Splits a sale's merged bundles for one POS session. The SaleManager is fetched from
 * Bootstrap.posNext and demerges the sales of the current transaction. The result is sent back to
 * the same posId as a TransactionUpdate; a failure goes to handleError instead.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.model.app.message.SplitSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun SplitSaleBundlesAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val saleManager: SaleManager = Bootstrap.posNext.get()

    saleManager.demergeSalesOfTransaction(currentTransaction)
        .onSuccess {
            // The update echoes the action's contextId and carries the transaction returned by the
            // demerge for this posId, not the one passed in.
            WebsocketPos.send(
                posId,
                TransactionUpdate(
                    contextId = this.contextId,
                    transaction = it.toPosTransaction(posId),
                ),
            )
        }
        .onFailure { this.handleError(it, posId) }

}
