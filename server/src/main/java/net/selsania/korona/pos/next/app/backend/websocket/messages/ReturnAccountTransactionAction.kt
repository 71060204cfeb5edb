/*
 * Returns an account transaction as part of the POS's current sales transaction. The
 * AccountManager comes from Koin under the posNext qualifier. On success, the transaction it
 * returns is converted for this POS and pushed over the websocket as a TransactionUpdate tagged
 * with contextId. On failure, the message and the error go to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.model.app.message.ReturnAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import kotlinx.uuid.toJavaUUID
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun ReturnAccountTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val accountManager = KoinJavaComponent.inject<AccountManager>(
        AccountManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // accountTransactionId is converted from the kotlinx UUID type to java.util.UUID for the
    // manager. Unlike signature removal, the success value is sent without any fallback.
    accountManager.returnAccountTransaction(
        accountTransactionId.toJavaUUID(),
        currentTransaction
    ).onSuccess { transaction ->
        WebsocketPos.send(posId, TransactionUpdate(contextId, transaction.toPosTransaction(posId)))
    }.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
