/*
 * Handles a request to cancel a voucher transaction on the POS's current sales transaction. It
 * resolves the voucher manager and asks it to cancel the given voucher transaction. On success it
 * pushes the updated transaction back to that POS over the websocket; on failure it hands the
 * error to the shared error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.CancelVoucherTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun CancelVoucherTransactionAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    // The lazy injection is resolved at once through value on every call, with the qualifier from
    // Bootstrap.posNext choosing the binding.
    val manager = KoinJavaComponent.inject<VoucherManager>(
        VoucherManager::class.java,
        Bootstrap.posNext.qualifier
    ).value

    val response = manager.cancelVoucherTransactionOnSalesTransaction(
        voucherTransactionId = voucherTransactionId.toJavaUUID(),
        salesTransaction = currentTransaction
    )
    response.onSuccess {
        WebsocketPos.send(posId, TransactionUpdate(
            contextId = contextId,
            transaction = it.toPosTransaction(posId)
        ))
    }
    response.onFailure {
        this@handle.handleError(it, posId)
    }
}
