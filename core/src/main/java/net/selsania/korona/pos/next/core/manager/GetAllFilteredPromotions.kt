/*
 * Reads promotions matching a caller-supplied filter from the master-data database in one
 * suspended transaction, skips rows whose document is null, and converts each to its calculations
 * form with the info texts it references and resolvers for discount levels and products bound to
 * the same PosNext.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.next.core.PosNext
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import cloud.apiv3.model.Promotion as ApiPromotion

suspend fun PosNext.getAllFilteredPromotions(
    dao: DocumentDao<ApiPromotion>,
    filter: SqlExpressionBuilder.() -> Op<Boolean>,
    infoTexts: List<InfoText.Defined>
) = newSuspendedTransaction(db = masterDataDatabase) {
    dao.selectAll().where { filter.invoke(this) }.mapNotNull { it[dao.document] }.map { promotion ->
        val receiptInfoTextIds = (promotion.receiptInfoTexts ?: emptySet()).mapNotNull { it.id }
        val infosReceiptTexts = infoTexts.filter { infoText -> receiptInfoTextIds.contains(infoText.reference().id()) }
        promotion.toCalculations(
            infosReceiptTexts,
            DiscountLevelReferenceResolver(this@getAllFilteredPromotions),
            { this@getAllFilteredPromotions.resolveCalculationsProduct(it) }
        )
    }
}
