/*
 * Handles a voucher redemption request from a POS websocket client. The voucher is applied to the
 * current sales transaction through the voucher manager, and the outcome goes back to the same POS
 * as a transaction update, or through the shared error handler if it fails.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

/**
 * Whatever sign the client sends, the amount ends up negative: 5 and -5 both become -5 before
 * being converted to a Java BigDecimal.
 */
suspend fun RedeemVoucherAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction,
) {
    // Looked up from Koin under the POS Next qualifier on each call; .value resolves the lazy
    // injection immediately.
    val voucherManager: VoucherManager =
        KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value

    // A redemption is always booked as a negative voucher amount
    val result = voucherManager.addVoucherTransactionToSalesTransaction(
        currentTransaction,
        voucherReference.toCoreReference(),
        amount.abs().negate().toJavaBigDecimal(),
    )

    // The update echoes the request's contextId; on failure no update is sent and handleError
    // reports to this POS instead.
    result
        .onSuccess { transaction ->
            val response = TransactionUpdate(
                contextId,
                transaction.toPosTransaction(posId),
            )
            WebsocketPos.send(posId, response)
        }
        .onFailure { handleError(it, posId) }
}
