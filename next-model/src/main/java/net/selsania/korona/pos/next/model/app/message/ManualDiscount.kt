/*
 * Holds a manually entered discount as a serializable message: a label, a decimal operand, a
 * calculation type and an optional level. The operand uses its own BigDecimal serializer, and the
 * type is wrapped in an EnumWrapper that serializes through the nested Serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer

/**
 * The serial name "ManualDiscount" identifies this class in serialized form, independent of its
 * Kotlin package.
 */
@Serializable
@SerialName("ManualDiscount")
@JsonSchema.Definition(id = "ManualDiscount")
data class ManualDiscount(
    @JsonSchema.Description(lines = ["A custom label for the discount."])
    val label: String,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(lines = ["The amount of the discount. Depending on the discount type, this can be either an absolute value or a percentage."])
    val operand: BigDecimal,

    @Serializable(with = DiscountType.Serializer::class)
    @JsonSchema.Description(lines = ["The type of the discount calculation."])
    val discountType: EnumWrapper<DiscountType>,
    @JsonSchema.Description(lines = ["The level of the discount. If null > default level is taken."])
    val level: Int?
) {
    @Serializable
    @SerialName("DiscountType")
    enum class DiscountType {
        /**
         * Selects how the operand is read: as a fixed amount here, or as a percentage with
         * RELATIVE.
         */
        ABSOLUTE,

        RELATIVE;

        /**
         * Forwards every KSerializer call to an EnumWrapperSerializer built from the enum's
         * constants and class, and is the serializer named on the discountType property.
         */
        object Serializer : KSerializer<EnumWrapper<DiscountType>> by EnumWrapperSerializer(
            { values() },
            DiscountType::class
        )
    }
}
