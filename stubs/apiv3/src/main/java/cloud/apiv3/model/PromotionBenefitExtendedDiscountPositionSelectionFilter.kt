// Stand-in for PromotionBenefitExtendedDiscountPositionSelectionFilter of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelectionFilter(
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.commodityGroups", level = DeprecationLevel.ERROR) val commodityGroups: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.couponNumbers", level = DeprecationLevel.ERROR) val couponNumbers: List<String>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.products", level = DeprecationLevel.ERROR) val products: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.sectors", level = DeprecationLevel.ERROR) val sectors: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.tags", level = DeprecationLevel.ERROR) val tags: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum>? = null,
    @property:Deprecated("USED PromotionBenefitExtendedDiscountPositionSelectionFilter.not", level = DeprecationLevel.ERROR) val not: Boolean? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMODITY_GROUP, COUPON_NUMBER, NONE, PRODUCT, SECTOR, TAG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
