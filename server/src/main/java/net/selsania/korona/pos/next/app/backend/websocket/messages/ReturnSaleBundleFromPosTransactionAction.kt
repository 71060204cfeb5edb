/*
 * Handles a websocket request to return a sale bundle from an earlier POS transaction into the
 * current transaction of the POS identified by posId, then pushes the updated transaction back to
 * that POS. The message's source is mapped onto the core transaction source, and the request is
 * delegated to SaleManager. A successful sale is converted and sent as a TransactionUpdate tagged
 * with the message's contextId; a failure is passed to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.app.message.ReturnSaleBundleFromPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun ReturnSaleBundleFromPosTransactionAction.handle(posId: UUID) {
    // The manager is looked up from Koin under the posNext qualifier on every call.
    val saleManager: SaleManager =
        KoinJavaComponent.inject<SaleManager>(SaleManager::class.java, Bootstrap.posNext.qualifier).value
    getCurrentTransaction(posId).let { transaction ->
        saleManager.returnSaleBundleFromTransaction(
            saleBundleId.toJavaUUID(),
            transaction,
            posTransactionNumber,
            when (posTransactionSource.knownValue ?: throw NextException("Unknown ${QuerySource::class.simpleName}: ${posTransactionSource.unknownValue}", MessageKey.GENERAL_ERROR)) {
                // An unrecognised source throws a NextException with the raw unknown value before
                // the manager is called, so the manager only ever receives LOCAL or BACKOFFICE,
                // each mapped one to one.
                QuerySource.LOCAL -> TransactionManager.TransactionSource.LOCAL
                QuerySource.BACKOFFICE -> TransactionManager.TransactionSource.BACKOFFICE
            },
            quantity?.toJavaBigDecimal(),
            returnReason
        ).fold(
            onSuccess = { sale -> WebsocketPos.send(posId, TransactionUpdate(contextId, sale.toPosTransaction(posId))) },
            onFailure = { error -> this@handle.handleError(error, posId) }
        )
    }
}
