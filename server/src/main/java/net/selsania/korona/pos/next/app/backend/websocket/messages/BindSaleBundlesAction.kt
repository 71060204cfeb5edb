/*
 * Handles a BindSaleBundlesAction for one POS. It asks the SaleManager to merge the sales of the
 * current transaction, then either pushes the result back over the websocket or hands the failure
 * to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.model.app.message.BindSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun BindSaleBundlesAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction
) {
    // Resolved from Koin under the posNext qualifier on every call; reading value forces the lazy
    // inject at once.
    val saleManager: SaleManager =
        KoinJavaComponent.inject<SaleManager>(SaleManager::class.java, Bootstrap.posNext.qualifier).value

    saleManager.mergeSalesOfTransaction(currentTransaction).onSuccess {
        // The merged transaction is converted for this posId and sent with the incoming action's
        // contextId.
        WebsocketPos.send(posId, TransactionUpdate(this.contextId, it.toPosTransaction(posId)))
    }.onFailure {
        this.handleError(it, posId)
    }
}
