// Stand-in for PromotionBenefitExtendedDiscountPositionSelectionFilter of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitExtendedDiscountPositionSelectionFilter(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val commodityGroups: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val couponNumbers: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val products: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val sectors: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tags: Unk? = null,
    val type: @Serializable(with = PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMODITY_GROUP, COUPON_NUMBER, NONE, PRODUCT, SECTOR, TAG;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
