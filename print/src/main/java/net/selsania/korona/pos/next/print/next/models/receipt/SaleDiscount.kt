/*
 * Models a sale discount on a receipt as a serializable name and BigDecimal amount, converted by
 * JavaBigDecimalSerializer, with JsonSchema descriptions on each field.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * Both properties have defaults, so input that omits a field still decodes, with a zero amount and
 * an empty name.
 */
@Serializable
@SerialName("SaleDiscount")
data class SaleDiscount(
    /**
     * The amount of the discount.
     */
    @Serializable(with = JavaBigDecimalSerializer::class)
    @JsonSchema.Description(lines = ["The amount of the discount."])
    val amount: BigDecimal = BigDecimal.ZERO,

    /**
     * The name of the discount. (Title)
     */
    @JsonSchema.Description(lines = ["The name of the discount. (Title)"])
    val name: String = "",
)
