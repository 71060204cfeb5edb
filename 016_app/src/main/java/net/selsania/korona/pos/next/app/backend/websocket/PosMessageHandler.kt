package net.selsania.korona.pos.next.app.backend.websocket

import java.util.UUID

import net.selsania.korona.pos.next.app.backend.websocket.messages.handle
import net.selsania.korona.pos.next.model.app.message.*
import net.selsania.korona.pos.next.shared.utils.withTraceIDSuspend

/**
 * Routes a client message for the POS identified by posId to the handle overload matching its
 * concrete type.
 */
suspend fun ClientSendable.handlePosMessage(
    posId: UUID,
) {
    // The whole dispatch runs inside withTraceIDSuspend, so every handler executes within that
    // call's scope.
    withTraceIDSuspend {
        when (this) {
            is ClientCancelTransaction -> handle(posId)
            is ClientFinishTransaction -> handle(posId)
            is ClientNewTransaction -> handle(posId)
            is CancelTransactionAction -> handle(posId)
            is AddArticleAction -> handle(posId)
            is AddOpenPositionAction -> handle(posId)
            is AddArticleByGtinAction -> handle(posId)
            is AddExternalCouponAction -> handle(posId)
            is FinishTransactionAction -> handle(posId)
            is SetGeneralDiscountPercentageAction -> handle(posId)
            is SetGeneralDiscountAbsoluteAction -> handle(posId)
            is AddAccountTransactionAction -> handle(posId)
        }
    }
}
