/*
 * Handles an AddExternalCouponAction for one POS by having CouponManager add a coupon item,
 * identified by the external coupon number, to that POS's current transaction. The result then
 * goes back over the websocket, or the failure goes to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun AddExternalCouponAction.handle(posId: UUID) {
    // The CouponManager is resolved from Koin under the posNext qualifier each time a message is
    // handled.
    val manager =
        KoinJavaComponent.inject<CouponManager>(CouponManager::class.java, Bootstrap.posNext.qualifier).value
    // On success the updated sales transaction is converted for this POS and sent with the
    // message's contextId. On failure the action itself is passed to handleError along with the
    // throwable.
    manager.addCouponItem(externalCouponNumber, getCurrentTransaction(posId))
        .onSuccess { salesTransaction ->
            WebsocketPos.send(posId, TransactionUpdate(contextId, salesTransaction.toPosTransaction(posId)))
        }
        .onFailure { throwable ->
            handleError(this, throwable, posId)
        }
}
