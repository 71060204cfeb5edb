/*
 * Holds the switches that decide which optional details appear on a receipt, as one serializable
 * value whose flags each carry a schema description.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Every flag defaults to false, so a config built with no arguments, or decoded from input that
 * leaves out a key, shows none of those optional details. The serial name is pinned to
 * ReceiptConfig, so renaming or moving the class leaves the serialized type name unchanged.
 */
@Serializable
@SerialName("ReceiptConfig")
data class ReceiptConfig(
    @JsonSchema.Description("Indicates, whether the recognition codes of the sales/positions shall be shown.")
    val showProductNumbers: Boolean = false,
    @JsonSchema.Description("Indicates, whether the barcode of the receipt number shall be shown.")
    val showReceiptNumberBarcode: Boolean = false,
    @JsonSchema.Description("Indicates, whether only the customer number shall be shown, instead of the customer name too.")
    val showReducedCustomerInformation: Boolean = false,
    @JsonSchema.Description("Indicates, whether the receipt information shall be reduced.")
    val showReducedReceiptInformation: Boolean = false,
    @JsonSchema.Description("Indicates, whether the canceled sales shall be listed on the receipt as well.")
    val showRemovedItems: Boolean = false,
    @JsonSchema.Description("Indicates, whether the count of the sales shall be displayed on the receipt.")
    val showArticleCount: Boolean = false,
    @JsonSchema.Description("Indicates, whether the total cumulative discount shall be displayed on the receipt.")
    val showTotalDiscount: Boolean = false,
)
