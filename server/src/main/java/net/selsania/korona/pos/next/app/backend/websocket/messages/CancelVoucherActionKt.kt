/*
 * Cancels one voucher transaction on the sale currently open at the point of sale named by posId.
 * The voucher manager comes from Koin. On success the converted transaction is sent back over that
 * point of sale's websocket; otherwise the error goes to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.CancelVoucherTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun CancelVoucherTransactionAction.handle(posId: UUID) {
    // The qualifier picks the posNext binding, and value resolves the Lazy at once, so the lookup
    // happens for every handled message.
    KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value
        .cancelVoucherTransactionOnSalesTransaction(voucherTransactionId.toJavaUUID(), getCurrentTransaction(posId))
        .onSuccess {
            // Here this is still the action, so its contextId lets the client match the update to
            // its request, while it is the changed transaction.
            WebsocketPos.send(posId, TransactionUpdate(
                contextId = this.contextId,
                transaction = it.toPosTransaction(posId),
            ))
        }
        .onFailure {
            handleError(it, posId)
        }
}
