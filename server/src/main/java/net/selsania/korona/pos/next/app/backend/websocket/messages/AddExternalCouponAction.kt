/*
 * Handles a POS websocket request to add an externally numbered coupon to the open sale, using the
 * CouponManager bound to the running POS app's Koin qualifier.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun AddExternalCouponAction.handle(
    posId: UUID, currentTransaction: SalesTransaction
) {
    val posApp = Bootstrap.posNext
    val manager: CouponManager =
        KoinJavaComponent.inject<CouponManager>(CouponManager::class.java, posApp.qualifier).value

    // Only the external coupon number from the message is used; a success carries the updated
    // sale.
    manager.addCouponItem(externalCouponNumber, currentTransaction)
        .onSuccess {
            // The reply goes only to the requesting POS and echoes its contextId.
            WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
        }.onFailure {
            // On failure the message itself is passed to handleError along with the error and the
            // POS id.
            handleError(this, it, posId)
        }
}
