/*
 * Builds a SaleBundle around one main sale plus optional additional sales, with the quantity
 * defaulting to one.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * The quantity is converted with toDecimal, and manual discounts are wrapped as Discountable
 * before construction.
 */
fun createSaleBundle(
    identifier: Any,
    quantity: BigDecimal = BigDecimal.ONE,
    sale: Sale,
    additionalSales: List<Sale> = emptyList(),
    manualDiscounts: List<DiscountOrigin.Manual> = emptyList()
) = SaleBundle(
    identifier,
    quantity.toDecimal(),
    sale,
    additionalSales,
    Discounting.Discountable(manualDiscounts)
)
