/*
 * Handles an add-sale-bundle websocket message for one POS. It resolves the sale manager bound to
 * the current POS instance and normalises the message's many optional fields into core types, with
 * defaults. It then adds the sale to the given transaction. Success sends the updated transaction
 * back to the POS with the request's contextId, and failure is passed to handleError.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreSectorSelection
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal
import java.util.UUID

internal suspend fun AddSaleBundleAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
  // Resolve the manager from Koin using the POS instance's qualifier
  val saleManager = KoinJavaComponent.inject<PosNextManager>(
    SaleManager::class.java,
    Bootstrap.posNext.qualifier
  ).value as SaleManager

  // A missing quantity is passed as 1, so a message without quantity still adds one unit; a
  // missing price stays null.
  val quantityBigDecimal = quantity?.toJavaBigDecimal() ?: BigDecimal.ONE
  // These locals shadow the message properties of the same name, so later uses refer to the
  // converted values. The product reference is converted without a null check.
  val productReference = productReference.toCoreReference()
  val priceBigDecimal = price?.toJavaBigDecimal()
  // Absent lists and maps become empty collections, so the manager never receives null for them.
  val infoTexts = infoTexts?.map { it.toCoreModel() } ?: emptyList()
  val serialNumbers = serialNumbers ?: emptyList()
  val temporaryExternalReferences = temporaryExternalReferences ?: emptyMap()
  val externalReferences = externalReferences ?: emptyMap()
  val subProductSelections = subProductSelections?.map { it.toCoreModel() } ?: emptyList()
  val sellerReference = sellerReference?.toCoreReference()
  val manualDiscounts = manualDiscounts?.map { it.toCoreModel(false) } ?: emptyList()
  // A sectorSelection whose value is unknown, or one that is absent, ends up as null rather than
  // being converted.
  val sectorSelection = sectorSelection?.knownValue?.toCoreSectorSelection()
  // A null tag list becomes an empty list before each entry is converted.
  val tagReferences = (tagReferences ?: emptyList()).map { it.toCoreReference() }

  // The first ten arguments are positional, so their order must match the manager's parameter
  // order. recognitionCode is passed under the name recognitionNumber.
  saleManager.addSaleToTransaction(
    currentTransaction,
    quantityBigDecimal,
    productReference,
    priceBigDecimal,
    infoTexts,
    serialNumbers,
    externalReferences,
    temporaryExternalReferences,
    subProductSelections,
    manualDiscounts,
    sellerReference = sellerReference,
    sectorSelection = sectorSelection,
    recognitionNumber = recognitionCode,
    tagReferences = tagReferences
  ).onSuccess {
    WebsocketPos.send(
      posId,
      TransactionUpdate(
        contextId,
        it.toPosTransaction(posId)
      )
    )
  }.onFailure {
    // On failure no update is sent; the message, the error and the POS id go to handleError.
    handleError(this, it, posId)
  }
}
