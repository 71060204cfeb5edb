// Stand-in for PromotionBenefitExtendedDiscountDiscountCalculation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountDiscountCalculation(
    val operand: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val positionSelectionCriteria: PromotionBenefitExtendedDiscountPositionSelectionCriteria? = null,
    val receiptDiscount: Boolean? = null,
    val operator: @Serializable(with = PromotionBenefitExtendedDiscountDiscountCalculation.OperatorEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountDiscountCalculation.OperatorEnum>? = null,
    val reference: @Serializable(with = PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum>? = null,
    val sumReference: @Serializable(with = PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum>? = null,
) {
    @Serializable
    enum class OperatorEnum {
        EQUALS, MINUS, PERCENTAGE;

        object Serializer : KSerializer<EnumWrapper<OperatorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OperatorEnum::class)
    }

    @Serializable
    enum class ReferenceEnum {
        RECEIPT, REMAINDER, SELECTION, SUB_SELECTION;

        object Serializer : KSerializer<EnumWrapper<ReferenceEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ReferenceEnum::class)
    }

    @Serializable
    enum class SumReferenceEnum {
        RECEIPT, REMAINDER, SELECTION, SUB_SELECTION;

        object Serializer : KSerializer<EnumWrapper<SumReferenceEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, SumReferenceEnum::class)
    }
}
