/*
 * Describes a coupon printed on a receipt, serialized under the name GeneratedCoupon, and turns
 * its number into a markup tag chosen by its display type.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("GeneratedCoupon")
data class GeneratedCoupon(
    @property:JsonSchema.Description("The number of the generated coupon.")
    val number: String = "",
    @property:JsonSchema.Description("The display type of the generated coupon number. Can be either QR_CODE or BARCODE_128")
    val codeDisplay: CodeDisplay,
    @property:JsonSchema.Description("The message to display on the receipt below the coupon code.")
    val displayMessage: String = ""
) {
    /**
     * This has no backing field, so it is rebuilt on each read and left out of serialization.
     */
    val html: String
        get() = codeDisplay.getHTML(number)

    enum class CodeDisplay {
        QR_CODE, BARCODE_128;

        // The value is placed between the tags as given; for example, "A1" with BARCODE_128 gives
        // <barcode type="CODE_128">A1</barcode>.
        fun getHTML(value: String): String = when (this) {
            QR_CODE -> "<qrcode>$value</qrcode>"
            BARCODE_128 -> "<barcode type=\"CODE_128\">$value</barcode>"
        }
    }
}
