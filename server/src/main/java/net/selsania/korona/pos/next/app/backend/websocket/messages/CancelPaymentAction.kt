/*
 * Cancels one payment on a POS's current sales transaction in response to a websocket action. The
 * PaymentManager comes from Koin under the posNext qualifier, and the action's payment id is
 * converted to a Java UUID and cancelled against the given transaction. The outcome is either
 * pushed back to the same POS as a TransactionUpdate carrying the action's contextId, or routed to
 * handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.model.app.message.CancelPaymentAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun CancelPaymentAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val paymentManager = KoinJavaComponent.inject<PaymentManager>(
        PaymentManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    val result = paymentManager.cancelPaymentOnSalesTransaction(
        paymentId = this.paymentId.toJavaUUID(),
        salesTransaction = currentTransaction
    )

    result.onSuccess {
        WebsocketPos.send(
            posId = posId,
            content = TransactionUpdate(
                contextId = contextId,
                transaction = it.toPosTransaction(activePosId = posId)
            )
        )
    }.onFailure {
        // Inside this lambda, this still refers to the CancelPaymentAction receiver, so the
        // original request is handed to handleError along with the throwable.
        handleError(actionRequest = this, it, posId = posId)
    }
}
