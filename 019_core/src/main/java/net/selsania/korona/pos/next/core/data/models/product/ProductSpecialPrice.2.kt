package net.selsania.korona.pos.next.core.data.models.product

import java.math.BigDecimal

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Picks the tier with the largest quantityFrom not above saleQuantity; on ties the earlier tier
 * wins. Tiers 1, 5, 10 with quantity 7 give tier 5.
 */
fun List<ProductSpecialPrice>.findSpecialSalePrice(
    saleQuantity: BigDecimal,
): ProductSpecialPrice? = fold(
    Pair<BigDecimal, ProductSpecialPrice?>(BigDecimal.ZERO, null)
) { acc, element ->
    when {
        saleQuantity >= element.quantityFrom && acc.first < element.quantityFrom -> {
            Pair(
                element.quantityFrom ?: throw NextException(
                    "No value was present for type ${BigDecimal::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
                element,
            )
        }
        else -> acc
    }
}.second
