/*
 * Runs producers for the current transaction when the POS asks for it. ProducerManager checks the
 * transaction against producers in INIT state for the listed trigger times. On success the
 * returned transaction is stored through the TransactionManager and then pushed to the POS. On
 * failure only handleError runs, so nothing is stored or sent.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.ProducerManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.ProduceAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun ProduceAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val producerManager = Bootstrap.posNext.get<ProducerManager>()
    // MANUAL_ONLY is listed together with the automatic trigger times, so this manual request
    // covers producers for all five times.
    val triggerTimes = listOf(
        Producer.TriggerTime.MANUAL_ONLY,
        Producer.TriggerTime.BEFORE_PAYMENT,
        Producer.TriggerTime.AFTER_PAYMENT,
        Producer.TriggerTime.IMMEDIATELY,
        Producer.TriggerTime.AFTER_BOOKING
    )
    val result =
        producerManager.checkForProducers(
            currentTransaction, triggerTimes, Producer.ProducerState.INIT,
            true
        )
    result.onSuccess {
        val transactionManager = Bootstrap.posNext.get<TransactionManager>()
        // Storage and the update both use the transaction returned by checkForProducers rather
        // than currentTransaction, and storing happens before the send.
        transactionManager.updateLockedTransactionAndDB(it)
        WebsocketPos.send(
            posId,
            TransactionUpdate(contextId, it.toPosTransaction(posId))
        )
    }
    // A Result holds either a value or an exception, so exactly one of the success or error paths
    // runs.
    result.exceptionOrNull()?.let { handleError(this, it, posId) }

}
