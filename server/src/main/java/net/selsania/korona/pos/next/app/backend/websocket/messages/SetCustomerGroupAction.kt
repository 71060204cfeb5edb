/*
 * Sets a customer group on the POS's current sales transaction in response to a websocket message.
 * It resolves CustomerManager from Koin using the bootstrap qualifier, converts the message's
 * group reference to the core form, and applies it to the transaction. On success it sends the
 * updated transaction back to the same POS with the message's contextId; on failure it passes the
 * error to handleError for that POS.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun SetCustomerGroupAction.handle(posId: UUID) {
    val qualifier = Bootstrap.posNext.qualifier
    val customerManager: CustomerManager =
        KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, qualifier).value
    val reference = customerGroupReference.toCoreReference()
    val transaction = posId.getCurrentTransaction()
    // A failed result sends no TransactionUpdate, so the POS receives only what handleError
    // produces.
    customerManager.setCustomerGroupOnSalesTransaction(reference, transaction)
        .onSuccess { updatedTransaction ->
            val update = TransactionUpdate(
                contextId,
                updatedTransaction.toPosTransaction(posId)
            )
            WebsocketPos.send(posId, update)
        }
        .onFailure { e ->
            handleError(e, posId)
        }
}
