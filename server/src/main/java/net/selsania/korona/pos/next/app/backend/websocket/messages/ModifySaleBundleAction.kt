/*
 * Applies a websocket request that edits one sale bundle, identified by saleBundleId, inside a
 * POS's current sales transaction. The handler converts the action's multiplatform types (kotlinx
 * UUID, bignum decimals) and message models into the Java and core types the sale manager expects.
 * It then sends the edited transaction back to the requesting POS, or passes any failure to the
 * shared error handler.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.util.UUID

import kotlinx.uuid.toJavaUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreSectorSelection
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate

suspend fun ModifySaleBundleAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val saleManager = Bootstrap.posNext.get<SaleManager>()

    // Quantity, price and most lists stay null when absent, but tagReferences is replaced by an
    // empty list when null, so the manager always receives a list there. A sectorSelection whose
    // knownValue is null is passed on as null.
    saleManager.editSaleBundleOnTransaction(
        saleBundleId = saleBundleId.toJavaUUID(),
        salesTransaction = currentTransaction,
        quantity = quantity?.toJavaBigDecimal(),
        price = price?.toJavaBigDecimal(),
        infoTexts = infoTexts?.map { it.toCoreModel() },
        externalReferences = externalReferences,
        temporaryExternalReferences = temporaryExternalReferences,
        subProductInfos = subProductSelections?.map { it.toCoreModel() },
        sellerReference = sellerReference?.toCoreReference(),
        serialNumbers = serialNumbers,
        sectorSelection = sectorSelection?.knownValue?.toCoreSectorSelection(),
        manualDiscounts = manualDiscounts?.map { it.toCoreModel(false) },
        tagReferences = tagReferences.orEmpty().map { it.toCoreReference() }
    ).onSuccess {
        // The update repeats the action's contextId and carries the whole edited transaction, not
        // only the changed bundle.
        WebsocketPos.send(posId, TransactionUpdate(contextId, it.toPosTransaction(posId)))
    }.onFailure {
        // Failures are not rethrown; the handler receives the action, the error and the POS id.
        handleError(this, it, posId)
    }
}
