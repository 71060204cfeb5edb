// Stand-in for PromotionBenefit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefit(
    @property:Deprecated("USED PromotionBenefit.common", level = DeprecationLevel.ERROR) val common: PromotionBenefitCommonDiscount? = null,
    @property:Deprecated("USED PromotionBenefit.extended", level = DeprecationLevel.ERROR) val extended: PromotionBenefitExtendedDiscount? = null,
    @property:Deprecated("USED PromotionBenefit.layer", level = DeprecationLevel.ERROR) val layer: PromotionLayer? = null,
    @property:Deprecated("USED PromotionBenefit.reduceProductAmount", level = DeprecationLevel.ERROR) val reduceProductAmount: PromotionBenefitReduceProductAmount? = null,
    @property:Deprecated("USED PromotionBenefit.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = PromotionBenefit.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefit.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMON, EXTENDED, GRADUATED_DISCOUNT, REDUCE_PRODUCT_AMOUNT;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
