/*
 * Factories for the fixed and discountable Discounting variants and for single discounts, with
 * each list defaulting to empty.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount

import java.math.BigDecimal

import net.selsania.korona.pos.utils.money.toDecimal
import net.selsania.korona.pos.utils.money.discount.Discount

fun createDiscountingFixed(
    discounts: List<Discount<DiscountOrigin>> = emptyList()
) = Discounting.Fixed(
    discounts
)

fun createDiscountingDiscountable(
    manualDiscounts: List<DiscountOrigin.Manual> = emptyList()
) = Discounting.Discountable(
    manualDiscounts
)

/**
 * Normalizes the amount with toDecimal before pairing it with its origin, matching how the manual
 * origin factory treats its operand.
 */
fun createDiscount(
    amount: BigDecimal,
    origin: DiscountOrigin
) = Discount(
    amount.toDecimal(),
    origin
)
