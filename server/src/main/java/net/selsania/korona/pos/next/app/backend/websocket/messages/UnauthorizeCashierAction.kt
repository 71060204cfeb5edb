/*
 * Takes the cashier off the current sales transaction for one POS connection. The injected
 * CashierManager does the removal. On success the POS is either asked to log in a cashier again or
 * sent the updated transaction, and failures go to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.requestCashierLogin
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction

import org.koin.java.KoinJavaComponent

suspend fun UnauthorizeCashierAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // This flag is read once before the removal. It is passed to removeCashierFromTransaction and
    // also chooses which success branch runs.
    val cashierRequired = WebsocketPos.get(posId).posConfiguration.cashierRequired
    KoinJavaComponent
        .inject<CashierManager>(CashierManager::class.java, Bootstrap.posNext.qualifier)
        .value
        .removeCashierFromTransaction(
            currentTransaction,
            cashierRequired
        )
        .onSuccess { updatedTx ->
            WebsocketPos.get(posId).cashierId = null
            // When a cashier is required, only a login request is sent and no TransactionUpdate
            // goes out.
            if (cashierRequired) WebsocketPos.requestCashierLogin(posId) else {
                // The update reuses the contextId of the action being handled.
                TransactionUpdate(
                    contextId = contextId,
                    transaction = updatedTx.toPosTransaction(posId)
                ).let { WebsocketPos.send(posId, it) }
            }
        }
        .onFailure { t ->
            this.handleError(t, posId)
        }
}
