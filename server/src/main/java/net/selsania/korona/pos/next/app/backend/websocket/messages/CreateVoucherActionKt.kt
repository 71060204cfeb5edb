/*
 * Adds a voucher to the sale currently open at a point of sale, along the same path as the cancel
 * handler. The Koin-provided voucher manager does the work, and its result becomes either a
 * TransactionUpdate on the websocket or a call to handleError.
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
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun CreateVoucherAction.handle(posId: UUID) {
    // The configuration reference and the amount are converted from the message's types into the
    // core reference and java.math.BigDecimal the manager takes. The voucher number passes through
    // unchanged.
    KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, Bootstrap.posNext.qualifier).value
        .addVoucherToSalesTransaction(
            this.voucherConfigurationReference.toCoreReference(),
            getCurrentTransaction(posId),
            this.voucherNumber,
            this.amount.toJavaBigDecimal(),
        )
        .onSuccess {
            // contextId comes from the action, not from the result.
            WebsocketPos.send(posId, TransactionUpdate(
                contextId = this.contextId,
                transaction = it.toPosTransaction(posId),
            ))
        }
        .onFailure {
            handleError(it, posId)
        }
}
