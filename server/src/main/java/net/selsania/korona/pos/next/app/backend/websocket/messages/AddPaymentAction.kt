/*
 * Handles an incoming add-payment websocket message for one POS. It resolves the payment manager
 * bound to the current POS instance and converts the message's optional reference and amount into
 * core types. It then asks the manager to add the payment to the given sales transaction. On
 * success the updated transaction is sent back to the same POS; on failure the error goes to
 * handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.util.UUID

internal suspend fun AddPaymentAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
  // Resolve the manager from Koin using the POS instance's qualifier
  val paymentManager = KoinJavaComponent.inject<PosNextManager>(
    PaymentManager::class.java,
    Bootstrap.posNext.qualifier
  ).value as PaymentManager

  // Reference and amount may each be null and are passed through as null, while missing reference
  // maps become empty maps.
  val reference = paymentMethodReference?.toCoreReference()
  val amountBigDecimal = amount?.toJavaBigDecimal()

  paymentManager.addPaymentToSalesTransaction(
    currentTransaction,
    reference,
    amountBigDecimal,
    externalReferences.orEmpty(),
    temporaryExternalReferences.orEmpty()
  ).onSuccess {
    // The request's contextId is copied into the update, which pairs this reply with the message
    // that caused it.
    WebsocketPos.send(
      posId,
      TransactionUpdate(
        contextId,
        it.toPosTransaction(posId)
      )
    )
  }.onFailure {
    // handleError receives the original message, the failure and the POS id; no transaction update
    // is sent on this path.
    handleError(this, it, posId)
  }

}
