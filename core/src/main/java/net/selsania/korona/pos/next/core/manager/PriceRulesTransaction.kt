/*
 * Reads the price-rule documents that match the filter from the given DAO and maps each one to the
 * calculations PriceRule. The numeric level of the rule's referenced discount level is attached.
 * The discount level is fetched by id with one extra query per rule, on the caller's transaction.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.store.dao.DiscountLevelDao
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.selectAll

/**
 * Rows with a null document are skipped, and any remaining document that is not a
 * cloud.apiv3.model.PriceRule makes the cast throw ClassCastException.
 */
internal fun Transaction.priceRulesTransaction(
  dao: DocumentDao<*>,
  filter: SqlExpressionBuilder.() -> Op<Boolean>,
  next: PosNext,
): List<PriceRule> =
  dao.selectAll()
    .where(filter)
    .mapNotNull { it[dao.document] }
    .map { priceRule ->
      priceRule as cloud.apiv3.model.PriceRule
      // The discount level is looked up by the id the price rule references
      val priceRuleId = priceRule.discountLevel?.id
      val discountLevel = if (priceRuleId != null) {
        next.whenContains(DiscountLevel::class) {
          // Only the first matching row is used, so if ids repeat, the row the database returns
          // first wins.
          DiscountLevelDao.selectAll()
            .where { DiscountLevelDao.id eq priceRuleId }
            .firstOrNull()
            ?.get(DiscountLevelDao.document)
        }
      } else {
        null
      }
      // A missing discount level reference or no matching row passes a null level.
      priceRule.toCalculations(discountLevel?.level)
    }
