/*
 * Handles a websocket request to set the digital-receipt email on the POS's current sales
 * transaction. It resolves the TransactionManager and asks it to apply the email. On success it
 * pushes the updated transaction back to the same POS as a TransactionUpdate, and on failure it
 * passes the throwable to handleError with this action and posId.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.SetDigitalReceiptEmailAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun SetDigitalReceiptEmailAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // Looked up from Koin under the posNext qualifier on every call, and .value resolves the lazy
    // lookup immediately.
    val transactionManager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value

    val result = transactionManager.setDigitalReceiptEmail(
        this.email,
        currentTransaction
    )

    result.onSuccess { transaction ->
        val sendable = TransactionUpdate(
            contextId = contextId,
            transaction = transaction.toPosTransaction(posId)
        )

        WebsocketPos.send(posId, sendable)
    }

    result.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
