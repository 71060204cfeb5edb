/*
 * Models a manual discount request body with a type, a label, an optional level and a BigDecimal
 * operand, which is encoded through KotlinBigDecimalSerializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ManualDiscount")
data class ManualDiscountSchema(
    @SerialName("discountType")
    val discountType: DiscountTypeEnum,

    @SerialName("label")
    val label: String,

    @SerialName("level")
    val level: Int?,

    @SerialName("operand")
    @Serializable(KotlinBigDecimalSerializer::class)
    val operand: BigDecimal
) {
    /**
     * Each type is encoded as its serial name, ABSOLUTE or RELATIVE, and any other string fails to
     * decode.
     */
    enum class DiscountTypeEnum {
        @SerialName("ABSOLUTE")
        ABSOLUTE,
        @SerialName("RELATIVE")
        RELATIVE,
    }
}
