package net.selsania.korona.pos.calculations.apiv3.receipt

import net.selsania.korona.pos.calculations.apiv3.masterdata.toReference
import net.selsania.korona.pos.calculations.core.receipt.PriceSum
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin

/**
 * The discounts of a calculated price in the API form: a promotion's discount names the
 * promotion, a manual one is marked as such.
 */
fun PriceSum.getDiscounts(): List<Discount> = discounts().map { discount ->
    val origin: DiscountOrigin = discount.origin()
    Discount(
        label = origin.label(),
        level = origin.level(),
        promotion = (origin as? DiscountOrigin.OfPromotion)?.promotion()?.toReference(),
        receiptDiscount = origin.receipt(),
        isManualDiscount = origin is DiscountOrigin.Manual,
        value = discount.amount().bigDecimalValue(),
    )
}
