/*
 * Handles a request from a POS websocket client to remove the customer from its current sales
 * transaction. The change is delegated to the customer manager, and the resulting transaction goes
 * back to that POS, or the failure goes to the shared error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun RemoveCustomerAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction,
){
    // Resolved from Koin under the POS Next qualifier on each call rather than kept between
    // messages.
    val customerManager: CustomerManager =
        KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, Bootstrap.posNext.qualifier).value

    val result = customerManager.removeCustomerOnSalesTransaction(
        currentTransaction,
    )

    // Success converts the returned transaction for this posId and echoes contextId; failure sends
    // no update.
    result
        .onSuccess { transaction ->
            val response = TransactionUpdate(
                contextId,
                transaction.toPosTransaction(posId),
            )
            WebsocketPos.send(posId, response)
        }
        .onFailure { handleError(it, posId) }
}
