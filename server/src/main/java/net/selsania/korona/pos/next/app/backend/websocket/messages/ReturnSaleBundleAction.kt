/*
 * Returns a sale bundle from the current sales transaction, with an optional quantity and a return
 * reason taken from the websocket message. The SaleManager comes from Koin under the posNext
 * qualifier. On success, a TransactionUpdate with the resulting transaction and the message's
 * contextId is sent back to the requesting POS. On failure, the error is passed to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import kotlinx.uuid.toJavaUUID
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun ReturnSaleBundleAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val saleManager = KoinJavaComponent.inject<SaleManager>(
        SaleManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // The safe call keeps a missing quantity as null. A present quantity is converted from the
    // multiplatform BigDecimal to java.math.BigDecimal. returnReason is passed through unchanged.
    saleManager.returnSaleBundleOnTransaction(
        saleBundleId.toJavaUUID(),
        currentTransaction,
        quantity?.toJavaBigDecimal(),
        returnReason
    ).onSuccess { transaction ->
        WebsocketPos.send(posId, TransactionUpdate(contextId, transaction.toPosTransaction(posId)))
    }.onFailure { throwable ->
        handleError(this, throwable, posId)
    }
}
