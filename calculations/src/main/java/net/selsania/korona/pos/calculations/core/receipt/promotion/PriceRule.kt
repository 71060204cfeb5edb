/*
 * Builds a PriceRule and its conditions, so callers can use named defaults instead of the full
 * constructors. A rule is assembled from a validity period (date and time-of-day limits plus a
 * repetition), a receipt condition, a sale condition and a discount operation with its operand.
 * Each of those pieces has its own builder here, and their results are passed into
 * createPriceRule. Nullable optional inputs are wrapped with toMaybe, and numbers go through
 * toDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceRuleReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.utils.money.toDecimal

fun createPriceRule(
    reference: PriceRuleReference,
    validityPeriod: PriceRule.ValidityPeriod = PriceRule.ValidityPeriod.ALWAYS,
    receiptCondition: PriceRule.ReceiptCondition = PriceRule.ReceiptCondition.ALL,
    saleCondition: PriceRule.SaleCondition = PriceRule.SaleCondition.ALL,
    discountLevel: DiscountLevel.DirectOrDefault = DiscountLevel.DEFAULT,
    operation: DiscountOperationType = DiscountOperationType.MULTIPLICATION,
    operand: BigDecimal = BigDecimal.ZERO,
): PriceRule = PriceRule(
    reference,
    validityPeriod,
    receiptCondition,
    saleCondition,
    discountLevel,
    operation,
    operand.toDecimal()
)

fun createPriceRuleReceiptCondition(
    priceGroups: Collection<PriceGroupReference> = emptyList(),
    customerGroups: Collection<CustomerGroupReference> = emptyList(),
): PriceRule.ReceiptCondition = PriceRule.ReceiptCondition(
    SelectionSet.IncludeOrAll(priceGroups),
    SelectionSet.IncludeOrAll(customerGroups)
)

fun createPriceRuleValidityPeriod(
    dateInterval: Limit<LocalDate> = Limit.Unlimited(),
    timeOfDayInterval: Limit<LocalTime> = Limit.Unlimited(),
    repetition: PriceRule.Repetition = PriceRule.Repetition.ALWAYS
): PriceRule.ValidityPeriod = PriceRule.ValidityPeriod(
    dateInterval, timeOfDayInterval, repetition
)

fun createPriceRuleRepetition(
    type: PriceRule.Repetition.Type = PriceRule.Repetition.Type.DAILY,
    interval: Int = 1,
): PriceRule.Repetition = type.createWithInterval(interval)

fun createPriceRuleSaleCondition(
    conditionSelection: PriceRule.ConditionSelection = PriceRule.ConditionSelection.ALL,
    commodityGroupNumberPrefix: String? = "",
    minQuantity: BigDecimal? = null,
    assortment: AssortmentReference? = null,
    saleTag: TagReference? = null,
): PriceRule.SaleCondition = PriceRule.SaleCondition(
    conditionSelection,
    minQuantity?.toDecimal().toMaybe(),
    commodityGroupNumberPrefix ?: "",
    assortment.toMaybe(),
    saleTag.toMaybe()
)

fun createPriceRuleConditionSelection(
    type: PriceRule.ConditionSelection.Type,
    product: ProductReference? = null,
    commodityGroup: CommodityGroupReference? = null,
    tag: TagReference? = null
): PriceRule.ConditionSelection = type.createConditionSelection(
    product.toMaybe(),
    commodityGroup.toMaybe(),
    tag.toMaybe()
)
