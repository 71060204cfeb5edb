// Stand-in for PromotionBenefit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefit(
    val common: PromotionBenefitCommonDiscount? = null,
    val extended: PromotionBenefitExtendedDiscount? = null,
    val layer: PromotionLayer? = null,
    val reduceProductAmount: PromotionBenefitReduceProductAmount? = null,
    val type: @Serializable(with = PromotionBenefit.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefit.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        COMMON, EXTENDED, GRADUATED_DISCOUNT, REDUCE_PRODUCT_AMOUNT;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
