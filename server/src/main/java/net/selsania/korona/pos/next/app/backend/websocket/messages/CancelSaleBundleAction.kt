/*
 * Removes one sale bundle from the POS's current sales transaction on a websocket request. The
 * SaleManager is resolved from Koin under the posNext qualifier. Its outcome is either sent back
 * to the same POS as a TransactionUpdate carrying the action's contextId, or handed to handleError
 * with the original action.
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
import net.selsania.korona.pos.next.model.app.message.CancelSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun CancelSaleBundleAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val saleManager = KoinJavaComponent.inject<SaleManager>(
        SaleManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // The manager takes a list of sale ids, so the single bundle id is converted to a Java UUID
    // and wrapped in a one-element list.
    val result = saleManager.removeSaleBundlesFromTransaction(
        sales = listOf(this.saleBundleId.toJavaUUID()),
        salesTransaction = currentTransaction
    )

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
