/*
 * Switches the economic zone of the current transaction through the TransactionManager fetched
 * from Bootstrap.posNext, then reports the outcome to the requesting POS session. On success the
 * changed transaction is converted and sent as a TransactionUpdate with the action's contextId; on
 * failure the error goes to handleError for that posId.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.SwitchEconomicZoneAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun SwitchEconomicZoneAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager: TransactionManager = Bootstrap.posNext.get()

    // A missing economicZoneReference is not rejected here; it is passed on to switchEconomicZone
    // as null.
    transactionManager.switchEconomicZone(currentTransaction, economicZoneReference?.toCoreReference())
        .onSuccess {
            WebsocketPos.send(
                posId,
                TransactionUpdate(
                    contextId = this.contextId,
                    transaction = it.toPosTransaction(posId),
                ),
            )
        }
        .onFailure { this.handleError(it, posId) }

}
