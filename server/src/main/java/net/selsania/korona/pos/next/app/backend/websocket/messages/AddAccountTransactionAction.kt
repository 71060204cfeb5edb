/*
 * Handles a POS websocket request to book an account transaction onto the open sale. The message
 * fields are converted to core types and handed to the AccountManager, which is looked up through
 * Koin with the running POS app's qualifier. The outcome is reported only to the POS that sent the
 * request.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

import org.koin.java.KoinJavaComponent

suspend fun AddAccountTransactionAction.handle(
    posId: UUID, currentTransaction: SalesTransaction
) {
    val posApp = Bootstrap.posNext
    val manager: AccountManager =
        KoinJavaComponent.inject<AccountManager>(AccountManager::class.java, posApp.qualifier).value

    val coreReference = accountReference.toCoreReference()
    val javaAmount = amount.toJavaBigDecimal()
    // The safe call means a message without info texts passes null, not an empty list, to the
    // manager.
    val coreInfoTexts = infoTexts?.map {
        it.toCoreModel()
    }

    manager.addAccountTransactionToSalesTransaction(
        coreReference, javaAmount, externalReferences, coreInfoTexts, currentTransaction, serialNumbers, temporaryExternalReferences
    )
        .onSuccess {
            // The updated sale is converted for this POS and tagged with the request's contextId
            // so the client can match the reply to its request.
            WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
        }.onFailure {
            // On failure no TransactionUpdate is sent; the message, the error and the POS id go to
            // handleError instead.
            handleError(this, it, posId)
        }
}
