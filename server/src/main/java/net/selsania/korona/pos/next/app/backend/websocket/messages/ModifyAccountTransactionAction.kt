/*
 * Handles a websocket request to edit one account transaction inside a POS's current sales
 * transaction. Each call resolves AccountManager from Koin and forwards the edit. On success it
 * pushes a TransactionUpdate back to the same POS; on failure it passes the error to handleError.
 * Nothing is kept between calls.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.model.app.message.ModifyAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

internal suspend fun ModifyAccountTransactionAction.handle(
    posId: UUID,
    currentTransaction: SalesTransaction
) {
    // The manager is looked up on every call under the posNext qualifier, and reading value
    // resolves the lazy injection right away.
    val accountManager = KoinJavaComponent.inject<AccountManager>(
        AccountManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // Optional fields stay null when absent, and info texts are converted only if present. The
    // returned contextId lets the client match the update to its request.
    accountManager.editAccountTransaction(
        accountTransactionId = accountTransactionId.toJavaUUID(),
        amount = amount?.toJavaBigDecimal(),
        externalReferences = externalReferences,
        infoTexts = infoTexts?.map { transactionInfoText ->
            transactionInfoText.toCoreModel()
        },
        salesTransaction = currentTransaction,
        serialNumbers = serialNumbers,
        temporaryExternalReferences = temporaryExternalReferences
    ).onSuccess { accountTransaction ->
        WebsocketPos.send(
            posId = posId,
            content = TransactionUpdate(
                contextId = contextId,
                transaction = accountTransaction.toPosTransaction(posId)
            )
        )
    }.onFailure { failure ->
        handleError(failure, posId)
    }
}
