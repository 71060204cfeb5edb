/*
 * Holds one tax line of a receipt model as a serializable record: the tax name, the tax amount,
 * and the net amount it was charged on, each with a schema description.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * Both amounts go through JavaBigDecimalSerializer because kotlinx.serialization has no built-in
 * serializer for BigDecimal. Every field has a default, so input that lacks a field decodes to an
 * empty name or a zero amount instead of failing.
 */
@Serializable
@SerialName("TaxData")
data class TaxData(
    @JsonSchema.Description(
        "The name of the issued tax."
    )
    val name: String = "",

    @JsonSchema.Description(
        "The total tax amount of the issued tax."
    )
    @Serializable(with = JavaBigDecimalSerializer::class)
    val cumulativeTaxAmount: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description(
        "The net amount, that caused the tax amount."
    )
    @Serializable(with = JavaBigDecimalSerializer::class)
    val netOfTax: BigDecimal = BigDecimal.ZERO
)
