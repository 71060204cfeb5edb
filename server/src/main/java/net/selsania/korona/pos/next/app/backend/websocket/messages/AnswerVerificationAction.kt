/*
 * Applies a cashier's answer to a verification requirement and reports the result to the POS. The
 * answer is wrapped in a one-element list and validated against the current transaction by
 * VerificationManager, which is resolved from Koin. On success, the updated transaction is always
 * sent to the POS first. Only after that is the answer's own requirement checked for failure, so
 * the client gets the new state even when an error message follows. A failed validation call goes
 * straight to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreVerificationAnswer
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.VerificationManager
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun AnswerVerificationAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val verificationManager = KoinJavaComponent.inject<VerificationManager>(
        VerificationManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    verificationManager.validateVerifications(
        answers = listOf(this.toCoreVerificationAnswer()),
        salesTransaction = currentTransaction
    ).onSuccess { salesTransaction ->
        val transaction = salesTransaction.toPosTransaction(posId)
        // Reusing the action's contextId lets the client pair this update with the answer it sent.
        val transactionUpdate = TransactionUpdate(contextId, transaction)
        WebsocketPos.send(posId, transactionUpdate)
        // Look up the result for the requirement this answer refers to
        val verification = salesTransaction.cashierVerifications.firstOrNull {
            // The requirement is matched by id or by number, as the answer's reference names it.
            when (val reference = verificationReference) {
                is Reference.Id -> it.requirement?.id == reference.id.toJavaUUID()
                is Reference.Number -> it.requirement?.number == reference.number
            }
        }
        // When no verification matches the reference, the result is null, and null == true is
        // false, so no error is raised; only a match whose failed flag is true sends
        // VERIFICATION_FAILED.
        if (verification?.failed == true) {
            handleError(NextException(MessageKey.VERIFICATION_FAILED), posId)
        }
    }.onFailure { handleError(it, posId) }
}
