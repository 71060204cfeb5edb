/*
 * Opens an existing sales transaction on a POS in reply to a websocket action. The transaction is
 * looked up by id in the core database and passed to the TransactionManager with the POS id and
 * the cashier id, which may be null. The result is pushed to that POS as a TransactionUpdate, or
 * routed to handleError on failure.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.OpenPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

suspend fun OpenPosTransactionAction.handle(posId: UUID, cashierId: UUID?)  {
    // The kotlinx UUID is converted to java.util.UUID for the DAO lookup. A missing row throws
    // NextException with SALES_TRANSACTION_NOT_FOUND before openSalesTransaction runs, so that
    // case leaves handle as an exception rather than going through onFailure.
    KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value.openSalesTransaction(
        posId, cashierId, SalesTransactionDao.findOneByIdOrNull(
            posTransactionId.toJavaUUID(), Bootstrap.posNext.coreDatabase
        ) ?: throw
        NextException(
            "Sales transaction with id $posTransactionId not found",
            MessageKey.SALES_TRANSACTION_NOT_FOUND
        )
    ).onSuccess {
        WebsocketPos.send(
            posId,
            TransactionUpdate(
                this@handle.contextId,
                it.toPosTransaction(posId)
            )
        )
    }.onFailure { e ->
        handleError(e, posId)
    }
}
