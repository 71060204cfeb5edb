/*
 * Stores a customer signature on the current sales transaction. The incoming image is converted to
 * the core image model and passed with the transcription to the TransactionManager. The outcome is
 * reported as in the other action handlers: a TransactionUpdate to the POS on success, or
 * handleError on failure.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreImageOrNull
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.SetSignatureAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun SetSignatureAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val transactionManager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value
    // A malformed image throws NextException with IMAGE_MALFORMED before the manager is called, so
    // this error leaves the function directly instead of passing through handleError.
    val image = this@handle.image.toCoreImageOrNull()
        ?: throw NextException("Cannot convert image to core model", MessageKey.IMAGE_MALFORMED)

    val result = transactionManager.setDigitalSignatureOnSalesTransaction(
        image,
        transcription,
        currentTransaction,
    )

    result.onSuccess {
        val sendable = TransactionUpdate(
            contextId = contextId,
            transaction = (it ?: currentTransaction).toPosTransaction(posId)
        )

        WebsocketPos.send(posId, sendable)
    }

    result.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
