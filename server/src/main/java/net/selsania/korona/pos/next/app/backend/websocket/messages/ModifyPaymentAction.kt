/*
 * Handles a websocket request to change one payment on a POS's current sales transaction. Each
 * call resolves PaymentManager from Koin and applies the edit. The outcome either goes back to the
 * originating POS as a TransactionUpdate tagged with the request's contextId, or goes to
 * handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.model.app.message.ModifyPaymentAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

internal suspend fun ModifyPaymentAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction
) {
    // The manager is resolved per call under the posNext qualifier.
    val paymentManager = KoinJavaComponent.inject<PaymentManager>(
        PaymentManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // Amount stays null when absent, but missing reference maps become empty maps, so the manager
    // always receives non-null maps.
    paymentManager.editPaymentOnSalesTransaction(
        salesTransaction = currentTransaction,
        paymentId = paymentId.toJavaUUID(),
        amount = amount?.toJavaBigDecimal(),
        externalReferences = externalReferences ?: emptyMap(),
        temporaryExternalReferences = temporaryExternalReferences ?: emptyMap()
    ).onSuccess { accountTransaction ->
        WebsocketPos.send(
            posId = posId,
            content = TransactionUpdate(
                contextId = contextId,
                transaction = accountTransaction.toPosTransaction(posId)
            )
        )
    }.onFailure { failure ->
        handleError(failure, posId)
    }
}
