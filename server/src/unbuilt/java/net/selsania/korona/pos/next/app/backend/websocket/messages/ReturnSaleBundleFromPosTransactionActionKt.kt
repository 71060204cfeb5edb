/*
 * Handles a websocket request to return a sale bundle taken from an earlier POS transaction,
 * working against the current sales transaction. The extension resolves the SaleManager from Koin,
 * converts the message's UUID and decimal quantity to Java types, maps the query source to a
 * transaction source and asks the manager to do the return. On success the updated transaction is
 * converted and pushed to the same POS as a TransactionUpdate answering the request's contextId;
 * on failure handleError reports it for this action.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleFromPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun ReturnSaleBundleFromPosTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // Resolve the manager from Koin using the POS qualifier
    val saleManager: SaleManager = KoinJavaComponent.inject<PosNextManager>(
        SaleManager::class.java,
        Bootstrap.posNext.qualifier
    ).value as SaleManager
    // The local name shadows the message property, but inside its own initializer the local is not
    // yet in scope, so the right side reads the receiver's property.
    val saleBundleId = saleBundleId.toJavaUUID()
    // Quantity is optional: a null stays null and is passed on to the manager as is, instead of
    // defaulting to some amount here.
    val quantity = quantity?.toJavaBigDecimal()
    val posTransactionNumber = posTransactionNumber
    val posTransactionSource = when (posTransactionSource.knownValue) {
        QuerySource.LOCAL -> TransactionManager.TransactionSource.LOCAL
        QuerySource.BACKOFFICE -> TransactionManager.TransactionSource.BACKOFFICE
        // A source value the model does not recognise throws here, before the manager is called,
        // so this exception leaves the handler directly rather than going through the onFailure
        // branch and handleError.
        null -> throw NextException(
            "Unknown ${QuerySource::class.simpleName}: ${posTransactionSource.unknownValue}",
            MessageKey.GENERAL_ERROR
        )
    }
    val returnReason = returnReason
    saleManager.returnSaleBundleFromTransaction(
        saleBundleId,
        currentTransaction,
        posTransactionNumber,
        posTransactionSource,
        quantity,
        returnReason
    ).onSuccess {
        val newCurrentTransaction = it
        // The reply carries the transaction returned by the manager, and contextId lets the client
        // match it to its request.
        WebsocketPos.send(
            posId,
            TransactionUpdate(
                responseToId = contextId,
                currentTransaction = newCurrentTransaction.toPosTransaction(posId)
            )
        )
    }.onFailure {
        handleError(
            actionRequest = this,
            exception = it,
            posId = posId
        )
    }
}
