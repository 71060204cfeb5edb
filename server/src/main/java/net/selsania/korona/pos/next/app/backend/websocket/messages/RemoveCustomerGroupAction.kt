/*
 * Handles a remove-customer-group message for one POS, following the same steps as the
 * remove-customer handler. CustomerManager removes the customer group from the POS's current sales
 * transaction. The updated transaction is pushed back as a TransactionUpdate with the message's
 * contextId, and any failure is passed to handleError for that POS.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun RemoveCustomerGroupAction.handle(posId: UUID){
    // The manager is resolved from Koin under the posNext qualifier for every message handled.
    val manager = KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, Bootstrap.posNext.qualifier).value
    val salesTransaction = posId.getCurrentTransaction()
    // No group is named in the call; the manager takes the group to remove from the transaction it
    // is given.
    val result = manager.removeCustomerGroupOnSalesTransaction(salesTransaction)
    result.onSuccess {
        val update:ServerSendable = TransactionUpdate(contextId, it.toPosTransaction(posId))
        WebsocketPos.send(posId, update)
    }
    result.onFailure {
        handleError(it, posId)
    }
}
