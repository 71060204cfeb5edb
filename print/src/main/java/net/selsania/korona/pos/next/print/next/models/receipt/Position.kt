/*
 * Describes one sold line of a receipt as an immutable, serializable value. Money, tax and
 * quantity fields are BigDecimal, each encoded through JavaBigDecimalSerializer, while info texts,
 * discounts and an optional seller are nested models. A position can hold sub positions of its own
 * type, so one line can expand into a tree of sales.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * The SerialName fixes the serialized type name to Position, whatever the package. Every field has
 * a default, so input that lacks a field still decodes. For example, a payload that holds only the
 * description Bag yields zero prices, zero quantity, an empty recognition code, no seller and
 * empty lists.
 */
@Serializable
@SerialName("Position")
data class Position(
    @JsonSchema.Description("The price per unit of the sale.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val basePrice: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description("The total gross price of the sale.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val totalPrice: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description("The total discount on the sale.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val discountAmount: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description("The tax percentage of the issued tax.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val taxPercent: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description("The number, that was scanned to add the product as a sale.")
    val recognitionCode: String = "",

    @JsonSchema.Description("The description of the sale. (Title)")
    val description: String = "",

    @JsonSchema.Description("The quantity of the sale.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val quantity: BigDecimal = BigDecimal.ZERO,

    @JsonSchema.Description("A list of info texts for additional information.")
    val infoTexts: List<InfoText> = emptyList(),

    @JsonSchema.Description("The list of serial numbers of the sale. Required, if the according product of the sale has serial numbers required.")
    val serialNumbers: List<String> = emptyList(),

    @JsonSchema.Description("The list of individual sale discounts.")
    val discounts: List<SaleDiscount> = emptyList(),

    @JsonSchema.Description("An optional seller of the sale.")
    val seller: net.selsania.korona.pos.next.print.next.models.receipt.Seller? = null,

    @JsonSchema.Description("The list of additional sub sales.")
    val subPositions: List<Position> = emptyList(),
)
