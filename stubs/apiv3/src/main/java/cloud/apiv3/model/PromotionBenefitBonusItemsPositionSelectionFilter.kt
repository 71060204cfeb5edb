// Stand-in for PromotionBenefitBonusItemsPositionSelectionFilter of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitBonusItemsPositionSelectionFilter(
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.commodityGroups", level = DeprecationLevel.ERROR) val commodityGroups: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.couponNumbers", level = DeprecationLevel.ERROR) val couponNumbers: List<String>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.products", level = DeprecationLevel.ERROR) val products: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.sectors", level = DeprecationLevel.ERROR) val sectors: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.tags", level = DeprecationLevel.ERROR) val tags: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum>? = null,
    @property:Deprecated("USED PromotionBenefitBonusItemsPositionSelectionFilter.not", level = DeprecationLevel.ERROR) val not: Boolean? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMODITY_GROUP, COUPON_NUMBER, NONE, PRODUCT, SECTOR, TAG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
