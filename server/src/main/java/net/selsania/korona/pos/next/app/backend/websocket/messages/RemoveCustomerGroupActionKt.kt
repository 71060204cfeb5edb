/*
 * Handles a request from a POS websocket client to remove the customer group from its current
 * sales transaction. The customer manager performs the change, and that POS is sent either the
 * updated transaction or, through handleError, the failure.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun RemoveCustomerGroupAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction,
){
    // Fetched from Koin with the POS Next qualifier each time a message is handled; .value forces
    // the lazy lookup.
    val customerManager: CustomerManager =
        KoinJavaComponent.inject<CustomerManager>(CustomerManager::class.java, Bootstrap.posNext.qualifier).value

    val result = customerManager.removeCustomerGroupOnSalesTransaction(
            currentTransaction,
    )

    // On success the client gets the converted transaction tagged with its own contextId; on
    // failure it gets only the error handling.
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
