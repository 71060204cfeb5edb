// Stand-in for PromotionBenefitExtendedDiscountPositionSelection of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelection(
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelection.countAmount", level = DeprecationLevel.ERROR) val countAmount: PromotionBenefitExtendedDiscountPositionSelectionCountAmount? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelection.discountAmount", level = DeprecationLevel.ERROR) val discountAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelection.filter", level = DeprecationLevel.ERROR) val filter: PromotionBenefitExtendedDiscountPositionSelectionFilter? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelection.sort", level = DeprecationLevel.ERROR) val sort: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelection.SortEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelection.SortEnum>? = null,
) {
    @Serializable
    enum class SortEnum {
        IRRELEVANT, PRICE_ASCENDING, PRICE_DESCENDING;

        object Serializer : KSerializer<EnumWrapper<SortEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, SortEnum::class)
    }
}
