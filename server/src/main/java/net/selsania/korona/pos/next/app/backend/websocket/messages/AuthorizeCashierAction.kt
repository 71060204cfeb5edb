/*
 * Authorizes a cashier from a websocket action that carries a pin and an optional password.
 * CashierManager checks the credentials first. On success, the active POS profile decides whether
 * a password step is still needed. If none is needed, the connection state for this POS stores the
 * cashier id and the transaction is sent as an update. Errors from authorization go to
 * handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getActivePosProfile
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.requestCashierLogin
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun AuthorizeCashierAction.handle(posId: UUID) {
    val cashierManager = KoinJavaComponent.inject<CashierManager>(
        CashierManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    cashierManager.authorizeCashier(posId, pin, password).onSuccess { salesTransaction ->
        val posProfile = getActivePosProfile(posId)
        // A password is still needed before the cashier can log in
        if (posProfile?.cashierPasswordRequired == true && password == null) {
            WebsocketPos.requestCashierLogin(posId, posProfile, pin)
            // This return is non-local, so it leaves handle itself. As a result, cashierId stays
            // unchanged and no TransactionUpdate is sent until a later action brings the password.
            return
        }

        WebsocketPos[posId].cashierId = salesTransaction.cashier?.id
        WebsocketPos.send(posId, TransactionUpdate(contextId, salesTransaction.toPosTransaction(posId)))
    }.onFailure { handleError(it, posId) }
}
