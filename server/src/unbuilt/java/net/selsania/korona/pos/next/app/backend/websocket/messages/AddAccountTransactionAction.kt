/*
 * Handles an incoming AddAccountTransactionAction for one POS. It converts the message's fields
 * into core types and asks AccountManager to add an account transaction to that POS's current
 * sales transaction. On success it pushes the updated transaction back over the websocket, and on
 * failure it passes the error to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

/**
 * posId selects both the sales transaction being modified and the websocket client that receives
 * the reply or the error handling.
 */
suspend fun AddAccountTransactionAction.handle(posId: UUID) {
    // inject returns a Lazy, and reading value resolves it at once, so the manager is looked up
    // under the posNext qualifier on every message.
    val accountManager =
        KoinJavaComponent.inject<AccountManager>(AccountManager::class.java, Bootstrap.posNext.qualifier).value

    // amount is converted from the multiplatform decimal to java.math.BigDecimal, and a missing
    // infoTexts stays null rather than becoming an empty list. The reply carries the message's
    // contextId so the client can match it to its request.
    accountManager
        .addAccountTransactionToSalesTransaction(
            accountReference = accountReference.toCoreReference(),
            amount = amount.toJavaBigDecimal(),
            externalReferences = externalReferences,
            infoTexts = infoTexts?.map { it.toCoreModel() },
            salesTransaction = getCurrentTransaction(posId),
            serialNumbers = serialNumbers,
            temporaryExternalReferences = temporaryExternalReferences,
        )
        .onSuccess { salesTransaction ->
            WebsocketPos.send(posId, TransactionUpdate(contextId, salesTransaction.toPosTransaction(posId)))
        }
        .onFailure { throwable ->
            handleError(this, throwable, posId)
        }
}
