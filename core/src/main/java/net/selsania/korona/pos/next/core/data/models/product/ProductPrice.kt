/*
 * Holds a product price for the POS core and converts it both ways with the API v3 price model,
 * and on into the calculations model. Incoming API v3 data enters through the companion's
 * fromApiv3 and leaves through toApiv3. The calculations form is built by first turning the price
 * into its API v3 form and then applying the calculations library's conversion.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.product.toCalculations
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Only value is required, with no default; every other field is nullable and defaults to null, and
 * dates and decimals use the API v3 serializers.
 */
@Serializable
data class ProductPrice(
    val number: String? = null,
    val organizationalUnit: ModelReference? = null,
    val priceGroup: ModelReference? = null,
    val productCode: String? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val validFrom: OffsetDateTime? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val value: BigDecimal
) : ToApiv3Convertable<cloud.apiv3.model.ProductPrice>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.product.ProductPrice> {
    /**
     * Delegates to the companion so both conversion directions live in one object.
     */
    override fun toApiv3(): cloud.apiv3.model.ProductPrice = Companion.toApiv3(this)

    /**
     * Goes through the API v3 form, so any change to the companion's toApiv3 mapping also changes
     * the calculations result.
     */
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.product.ProductPrice =
        toApiv3().toCalculations()

    companion object : Apiv3Converter<ProductPrice, cloud.apiv3.model.ProductPrice> {
        // A missing number becomes "", so converting back yields "" rather than null; a missing
        // value throws NextException with GENERAL_ERROR.
        override fun fromApiv3(
            input: cloud.apiv3.model.ProductPrice,
            posNext: PosNext,
            useFallback: Boolean
        ) = ProductPrice(
            number = input.number ?: "",
            organizationalUnit = input.organizationalUnit?.let { ModelReference.fromApiv3(it, posNext) },
            priceGroup = input.priceGroup?.let { ModelReference.fromApiv3(it, posNext) },
            productCode = input.productCode,
            validFrom = input.validFrom,
            value = input.value ?: throw NextException(
                "No value was present for type ${BigDecimal::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        )

        // Copies fields one to one; references convert through their own toApiv3, and null
        // references stay null.
        override fun toApiv3(input: ProductPrice) = cloud.apiv3.model.ProductPrice(
            number = input.number,
            organizationalUnit = input.organizationalUnit?.toApiv3(),
            priceGroup = input.priceGroup?.toApiv3(),
            productCode = input.productCode,
            validFrom = input.validFrom,
            value = input.value
        )
    }
}
