/*
 * Handles a redeem-voucher message for one POS by asking the VoucherManager to add a voucher
 * transaction to that POS's current sales transaction. The voucher reference and amount from the
 * message are converted to core types first. On success the updated transaction goes back over the
 * websocket as a TransactionUpdate tagged with the message's contextId; on failure the error goes
 * to handleError for the same POS.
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
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun RedeemVoucherAction.handle(posId: UUID){
    // inject returns a Lazy, and reading value resolves it right away, so the manager is looked up
    // anew for each message.
    val manager = KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value
    val voucherRef = voucherReference.toCoreReference()
    // Redemptions are always booked as a negative amount
    val redeemAmount = amount.abs().negate().toJavaBigDecimal()
    val salesTransaction = posId.getCurrentTransaction()
    // The manager's result is used twice below: the success branch sends an update and the failure
    // branch reports the error.
    val result = manager.addVoucherTransactionToSalesTransaction(salesTransaction, voucherRef, redeemAmount)
    result.onSuccess {
        // The contextId from the incoming message is echoed back so the client can match this
        // update to its request.
        val update:ServerSendable = TransactionUpdate(contextId, it.toPosTransaction(posId))
        WebsocketPos.send(posId, update)
    }
    result.onFailure {
        handleError(it, posId)
    }
}
