/*
 * Finishes the sale currently open at a point of sale through the Koin-provided
 * TransactionManager. It then reports the finished transaction back over that point of sale's
 * websocket, or passes the failure to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent

suspend fun FinishPosTransactionAction.handle(posId: UUID) {
    // getCurrentTransaction is evaluated before finishTransaction runs, so an exception thrown
    // while evaluating it leaves handle directly instead of reaching onFailure.
    KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier).value
        .finishTransaction(getCurrentTransaction(posId))
        .onSuccess {
            WebsocketPos.send(posId, TransactionUpdate(
                contextId = this.contextId,
                transaction = it.toPosTransaction(posId),
            ))
        }
        .onFailure {
            handleError(it, posId)
        }
}
