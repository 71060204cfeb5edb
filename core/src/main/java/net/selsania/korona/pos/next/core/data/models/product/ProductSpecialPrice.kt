/*
 * Holds one quantity tier of a product's special price and converts it to and from the apiv3
 * model. It also converts the tier to the calculations SpecialPrice by going through the apiv3
 * model first. Reading from apiv3 rejects a missing configuration reference or value, while
 * quantityFrom may stay null. findSpecialSalePrice chooses the tier with the highest threshold
 * that the sale quantity reaches.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.specialprice.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPrice
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class ProductSpecialPrice(
    @Serializable(BigDecimalSerializer::class)
    val quantityFrom: BigDecimal? = null,
    val specialPriceConfiguration: ModelReference,
    @Serializable(BigDecimalSerializer::class)
    val value: BigDecimal,
) : ToApiv3Convertable<cloud.apiv3.model.ProductSpecialPrice>,
    ToCalculationsConvertable<SpecialPrice> {
    companion object : Apiv3Converter<ProductSpecialPrice, cloud.apiv3.model.ProductSpecialPrice> {
        /**
         * Throws NextException with GENERAL_ERROR when specialPriceConfiguration or value is null;
         * quantityFrom is copied unchanged.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.ProductSpecialPrice,
            posNext: PosNext,
            useFallback: Boolean,
        ) = ProductSpecialPrice(
            quantityFrom = input.quantityFrom,
            specialPriceConfiguration = ModelReference.fromApiv3(
                input.specialPriceConfiguration
                    ?: throw NextException("No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.", MessageKey.GENERAL_ERROR),
                posNext,
            ),
            value = input.value
                ?: throw NextException("No value was present for type ${BigDecimal::class.simpleName}.", MessageKey.GENERAL_ERROR),
        )

        override fun toApiv3(input: ProductSpecialPrice) = cloud.apiv3.model.ProductSpecialPrice(
            quantityFrom = input.quantityFrom,
            specialPriceConfiguration = input.specialPriceConfiguration.toApiv3(),
            value = input.value,
        )
    }

    override fun toApiv3() = toApiv3(this)

    /**
     * Builds the apiv3 model with toApiv3 and hands it to the apiv3 toCalculations extension.
     */
    override suspend fun toCalculations(posNext: PosNext): SpecialPrice =
        this.toApiv3().toCalculations()
}

/**
 * The fold carries the best threshold so far and its tier, and only the tier is returned. Example:
 * with tiers at 5 and 10 and quantity 7, the 5 tier becomes (5, tier), and the 10 tier fails 7 >=
 * 10, so the 5 tier is returned. Because a tier must beat the carried threshold, list order does
 * not matter, a tier at zero is never chosen, and null means no tier was reached.
 */
fun List<ProductSpecialPrice>.findSpecialSalePrice(
    saleQuantity: BigDecimal,
): ProductSpecialPrice? = fold(
    Pair<BigDecimal, ProductSpecialPrice?>(BigDecimal.ZERO, null)
) { acc, element ->
    when {
        // The strict comparison keeps the earlier of two tiers with equal thresholds.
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
