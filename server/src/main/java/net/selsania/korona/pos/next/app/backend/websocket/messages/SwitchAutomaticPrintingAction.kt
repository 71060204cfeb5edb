/*
 * Stores the POS session's automatic-printing flag and replies with the current transaction
 * unchanged. The flag is logged, then written into the session that WebsocketPos keeps, and a
 * TransactionUpdate with the action's contextId goes back to the same posId.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.app.message.SwitchAutomaticPrintingAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun SwitchAutomaticPrintingAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    logger.debug(
        getCoreLogMessage(
            posId,
            currentTransaction.number,
            *listOf("automaticPrinting: ${this.automaticPrinting}").toTypedArray(),
        ),
    )
    // The session is read, copied with only automaticPrinting changed, and written back, so its
    // other fields keep their values.
    val currentSession = WebsocketPos.get(posId)
    WebsocketPos.set(posId, currentSession.copy(automaticPrinting = this.automaticPrinting))

    WebsocketPos.send(
        posId,
        TransactionUpdate(
            contextId = this.contextId,
            transaction = currentTransaction.toPosTransaction(posId),
        ),
    )
}
