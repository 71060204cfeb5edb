/*
 * Handles a POS websocket request to top up a voucher by adding a voucher transaction to the
 * current sales transaction. The voucher manager, looked up in Koin with the posNext qualifier,
 * receives the converted voucher reference and amount. On success, the updated transaction is sent
 * back to the requesting POS as a TransactionUpdate with the request's contextId; on failure, the
 * error goes to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun TopUpVoucherAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val manager: VoucherManager =
        KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value

    // The amount is reduced to its absolute value, so requests for -20 and 20 both top up by 20,
    // and the client's sign never reaches the manager.
    manager.addVoucherTransactionToSalesTransaction(
        currentTransaction,
        this.voucherReference.toCoreReference(),
        this.amount.abs().toJavaBigDecimal()
    ).onSuccess { transaction ->
        WebsocketPos.send(
            posId,
            TransactionUpdate(
                contextId = this.contextId,
                transaction = transaction.toPosTransaction(posId)
            )
        )
    }
        .onFailure { error -> this.handleError(error, posId) }
}
