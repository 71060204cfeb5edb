/*
 * Handles a remove-customer message for one POS by asking the CustomerManager to drop the customer
 * from that POS's current sales transaction. On success the resulting transaction is sent to the
 * POS as a TransactionUpdate carrying the message's contextId; on failure handleError receives the
 * error and the POS id.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerAction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun RemoveCustomerAction.handle(posId: UUID){
    val manager = KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, Bootstrap.posNext.qualifier).value
    val filteredTransaction = posId.getCurrentTransaction()
    // Only the transaction is passed, with no customer argument, so the manager works out which
    // customer to remove from the transaction.
    val result = manager.removeCustomerOnSalesTransaction(filteredTransaction)
    result.onSuccess {
        // The transaction returned by the manager is sent, not the one read before the call.
        val update:ServerSendable = TransactionUpdate(contextId, it.toPosTransaction(posId))
        WebsocketPos.send(posId, update)
    }
    result.onFailure {
        handleError(it, posId)
    }
}
