/*
 * Handles a CancelAccountTransactionAction from one POS. The AccountManager cancels the named
 * account transaction on the current sales transaction. Success pushes the updated transaction to
 * that POS; failure goes to handleError, and no update is sent.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.model.app.message.CancelAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun CancelAccountTransactionAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction
) {
    val accountManager: AccountManager =
        KoinJavaComponent.inject<AccountManager>(AccountManager::class.java, Bootstrap.posNext.qualifier).value

    // The action's id is a kotlinx.uuid value and must be converted to java.util.UUID before the
    // manager gets it.
    accountManager.cancelAccountTransactionOnSalesTransaction(
        this.accountTransactionId.toJavaUUID(),
        currentTransaction
    ).onSuccess {
        // The reply carries the action's own contextId next to the transaction converted for this
        // posId.
        WebsocketPos.send(posId, TransactionUpdate(this.contextId, it.toPosTransaction(posId)))
    }.onFailure {
        this.handleError(it, posId)
    }
}
