/*
 * Handles a websocket request that sets a customer group on the current sales transaction. The
 * CustomerManager is resolved from Koin, the message's group reference is converted to the core
 * reference type, and both go to the manager. On success the resulting transaction is converted
 * for this POS and sent back as a TransactionUpdate answering contextId; on failure handleError
 * receives the action, the exception and posId.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun SetCustomerGroupAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // Resolve the manager from Koin using the POS qualifier
    val customerManager: CustomerManager = KoinJavaComponent.inject<PosNextManager>(
        CustomerManager::class.java,
        Bootstrap.posNext.qualifier
    ).value as CustomerManager
    customerManager.setCustomerGroupOnSalesTransaction(customerGroupReference.toCoreReference(), currentTransaction)
        .onSuccess {
            // The update is built from the manager's result, so any changes the group causes to
            // the transaction reach the client.
            WebsocketPos.send(
                posId,
                TransactionUpdate(
                    responseToId = contextId,
                    currentTransaction = it.toPosTransaction(posId)
                )
            )
        }.onFailure {
            // Here this is the SetCustomerGroupAction receiver, so the error is reported against
            // the request that caused it.
            handleError(
                actionRequest = this,
                exception = it,
                posId = posId
            )
        }
}
