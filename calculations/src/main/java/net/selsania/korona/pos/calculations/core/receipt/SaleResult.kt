/*
 * Adds Kotlin properties and a function over SaleResult's getter methods, so callers can read
 * quantity, unit price, total and product as properties.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

import net.selsania.korona.pos.calculations.core.receipt.product.Product

val SaleResult.quantityValue: BigDecimal get() = quantity().bigDecimalValue()

val SaleResult.unitPrice: PriceSum get() = unitPrice()

val SaleResult.total: ItemTotal get() = total()

/**
 * Hands scale and rounding to setScale on price() before unitPricePer divides by quantity(). The
 * default RoundingMode.UNNECESSARY allows no rounding, so a scale that would drop digits fails
 * instead of rounding.
 */
fun SaleResult.unitPriceScaled(
    scale: Int,
    rounding: RoundingMode = RoundingMode.UNNECESSARY
): PriceSum = price()
    .apply { it.setScale(scale, rounding) }
    .unitPricePer(quantity())

@Deprecated(message = "use product.id")
val SaleResult.productId: UUID get() = product().id()

@Deprecated(message = "use product.name")
val SaleResult.productName: String get() = product().name()

@Deprecated(message = "use product.number")
val SaleResult.productNumber: String get() = product().number()

val SaleResult.product: Product get() = product()
