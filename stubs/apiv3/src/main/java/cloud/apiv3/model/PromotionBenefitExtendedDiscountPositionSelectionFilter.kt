// Stand-in for PromotionBenefitExtendedDiscountPositionSelectionFilter of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelectionFilter(
    val commodityGroups: List<ModelReference>? = null,
    val couponNumbers: List<String>? = null,
    val products: List<ModelReference>? = null,
    val sectors: List<ModelReference>? = null,
    val tags: List<ModelReference>? = null,
    val type: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum>? = null,
    val not: Boolean? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMODITY_GROUP, COUPON_NUMBER, NONE, PRODUCT, SECTOR, TAG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
