/*
 * Applies a websocket request that edits transaction-level data on a POS's current sales
 * transaction. The action's optional lists are converted to core models and passed, with the
 * caller's transaction, to the transaction manager. On success the edited transaction is converted
 * back and sent to the same POS; on failure the error goes to the shared error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun ModifyPosTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager = Bootstrap.posNext.get<TransactionManager>()

    // Each optional list is converted only when present, so a null field reaches the manager as
    // null rather than as an empty list; discounts are converted with the flag true here, where
    // the sale-bundle handler passes false.
    transactionManager.editSalesTransaction(
        salesTransaction = currentTransaction,
        infoTexts = infoTexts?.map { it.toCoreModel() },
        externalReferences = externalReferences,
        temporaryExternalReferences = temporaryExternalReferences,
        manualDiscounts = manualDiscounts?.map { it.toCoreModel(true) },
        excludedPromotionReferences = excludedPromotionReferences?.map { it.toCoreReference() }
    ).onSuccess {
        // The update repeats the action's contextId and is built for the same posId that sent the
        // request.
        WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
    }.onFailure {
        // The failing action itself is handed to the handler together with the error and the POS
        // id.
        handleError(this, it, posId)
    }
}
