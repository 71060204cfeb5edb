/*
 * Adds a voucher to the POS's current sales transaction. The action's configuration reference,
 * voucher number and amount are converted to core types and passed to the voucher manager. A
 * successful result goes back to the same POS as a transaction update tagged with the action's
 * contextId, and a failure goes to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun CreateVoucherAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val manager = KoinJavaComponent.inject<VoucherManager>(
        VoucherManager::class.java,
        Bootstrap.posNext.qualifier
    ).value

    // The amount is turned into a Java BigDecimal and the reference into a core reference, because
    // the manager takes core types rather than the message model.
    val response = manager.addVoucherToSalesTransaction(
        voucherConfigurationReference = voucherConfigurationReference.toCoreReference(),
        salesTransaction = currentTransaction,
        voucherNumber = voucherNumber,
        amount = amount.toJavaBigDecimal()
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
