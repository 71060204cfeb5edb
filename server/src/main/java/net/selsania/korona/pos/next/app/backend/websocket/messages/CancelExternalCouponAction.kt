/*
 * Handles a CancelExternalCouponAction from one POS. The CouponManager removes the coupon item
 * named by couponItemId from the current transaction, and the returned transaction goes back to
 * that POS as a TransactionUpdate.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.model.app.message.CancelExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun CancelExternalCouponAction.handle(
    posId: UUID, currentTransaction: SalesTransaction
) {
    // Resolved from Koin on each call, using the posNext qualifier.
    val couponManager: CouponManager =
        KoinJavaComponent.inject<CouponManager>(CouponManager::class.java, Bootstrap.posNext.qualifier).value

    couponManager.removeCouponItem(
        this.couponItemId.toJavaUUID(), currentTransaction
    ).onSuccess {
        WebsocketPos.send(posId, TransactionUpdate(this.contextId, it.toPosTransaction(posId)))
    }.onFailure {
        // A failed removal sends no update; handleError receives the exception together with the
        // posId.
        this.handleError(it, posId)
    }
}
