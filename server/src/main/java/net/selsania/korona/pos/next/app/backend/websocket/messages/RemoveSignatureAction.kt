/*
 * Removes the digital signature from the POS's current sales transaction in response to a
 * websocket message. The handler gets the TransactionManager from Koin under the posNext qualifier
 * and asks it to drop the signature. On success it sends a TransactionUpdate carrying the
 * message's contextId back to the same POS. On failure it passes the message and the error to
 * handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.RemoveSignatureAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun RemoveSignatureAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // A null success value falls back to currentTransaction, so the client is still sent the
    // unchanged transaction.
    transactionManager.removeDigitalSignatureOnSalesTransaction(currentTransaction).onSuccess { transaction ->
        WebsocketPos.send(posId, TransactionUpdate(contextId, (transaction ?: currentTransaction).toPosTransaction(posId)))
    }.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
