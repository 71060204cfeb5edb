/*
 * Factories for DiscountOrigin of a price rule, a promotion or a manual discount. The price rule
 * and promotion factories pass every argument through unchanged, while the manual one normalizes
 * its operand with toDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.PriceRuleReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createDiscountOriginOfPriceRule(priceRule: PriceRuleReference, level: Int, label: String, receipt: Boolean) =
    DiscountOrigin.OfPriceRule(priceRule, level, label, receipt)

fun createDiscountOriginOfPromotion(
    promotion: PromotionReference,
    level: Int,
    label: String,
    receipt: Boolean,
    iterationCount: Int
) = DiscountOrigin.OfPromotion(promotion, level, label, receipt, iterationCount)

/**
 * level has no default, so a caller that skips the earlier defaulted arguments must pass it by
 * name. With only identifier and level given, the origin is an absolute zero operand on the
 * DEFAULT value type, labelled with an empty string and not marked for the receipt.
 */
fun createDiscountOriginManual(
    identifier: Any,
    operand: BigDecimal = BigDecimal.ZERO,
    operationType: DiscountOperationType = DiscountOperationType.ABSOLUTE,
    ofValue: DiscountableValueType = DiscountableValueType.DEFAULT,
    level: Int,
    label: String = "",
    receipt: Boolean = false
) = DiscountOrigin.Manual(
    identifier,
    operand.toDecimal(),
    operationType,
    ofValue,
    level,
    label,
    receipt
)
