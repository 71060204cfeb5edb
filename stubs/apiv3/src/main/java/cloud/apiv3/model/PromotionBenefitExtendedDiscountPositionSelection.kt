// Stand-in for PromotionBenefitExtendedDiscountPositionSelection of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelection(
    val countAmount: PromotionBenefitExtendedDiscountPositionSelectionCountAmount? = null,
    val discountAmount: PromotionBenefitExtendedDiscountPositionSelectionCountAmount? = null,
    val filter: PromotionBenefitExtendedDiscountPositionSelectionFilter? = null,
    val sort: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelection.SortEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelection.SortEnum>? = null,
) {
    @Serializable
    enum class SortEnum {
        IRRELEVANT, PRICE_ASCENDING, PRICE_DESCENDING;

        object Serializer : KSerializer<EnumWrapper<SortEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, SortEnum::class)
    }
}
