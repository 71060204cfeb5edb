/*
 * Handles a voucher top-up message from a POS. It adds a voucher transaction to that POS's current
 * sales transaction through the voucher manager. On success the updated transaction is sent back
 * to the same POS, tagged with the message's contextId; on failure the error is passed to
 * handleError for that POS.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun TopUpVoucherAction.handle(posId: UUID) {
    val voucherManager = KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value
    val voucherReference = this.voucherReference.toCoreReference()
    // The sign is dropped, so an amount of -5 tops up by 5, just as 5 would.
    val amount = this.amount.abs().toJavaBigDecimal()
    val currentTransaction = posId.getCurrentTransaction()

    // Failures come back through onFailure rather than being thrown here.
    voucherManager.addVoucherTransactionToSalesTransaction(currentTransaction, voucherReference, amount)
        .onSuccess { salesTransaction ->
            WebsocketPos.send(posId, TransactionUpdate(contextId, salesTransaction.toPosTransaction(posId)))
        }
        .onFailure { ex -> handleError(ex, posId) }
}
