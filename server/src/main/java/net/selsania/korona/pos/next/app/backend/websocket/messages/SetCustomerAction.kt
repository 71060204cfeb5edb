/*
 * Handles a websocket request that sets a customer on the current sales transaction of the POS
 * identified by posId. The message's customer reference is converted to the core form, and the
 * current transaction is fetched before CustomerManager applies the change.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun SetCustomerAction.handle(posId: UUID) {
    val manager: CustomerManager =
        KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, Bootstrap.posNext.qualifier).value
    val reference = customerReference.toCoreReference()
    val transaction = getCurrentTransaction(posId)
    // On success the updated sale goes back to the same POS as a TransactionUpdate carrying the
    // request's contextId; on failure the error goes to handleError instead, so no update is sent.
    manager.setCustomerOnSalesTransaction(reference, transaction).fold(
        onSuccess = { sale -> WebsocketPos.send(posId, TransactionUpdate(contextId, sale.toPosTransaction(posId))) },
        onFailure = { error -> this@handle.handleError(error, posId) }
    )
}
