// Stand-in for PromotionBenefitCommonDiscount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBenefitCommonDiscount(
    val maxIterations: Int? = null,
    val targetCommodityGroup: ModelReference? = null,
    val targetProduct: ModelReference? = null,
    val targetTag: ModelReference? = null,
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val applianceTarget: @Serializable(with = PromotionBenefitCommonDiscount.ApplianceTargetEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.ApplianceTargetEnum>? = null,
    val applianceType: @Serializable(with = PromotionBenefitCommonDiscount.ApplianceTypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.ApplianceTypeEnum>? = null,
    val type: @Serializable(with = PromotionBenefitCommonDiscount.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.TypeEnum>? = null,
    val unitType: @Serializable(with = PromotionBenefitCommonDiscount.UnitTypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.UnitTypeEnum>? = null,
) {
    @Serializable
    enum class ApplianceTargetEnum {
        PRODUCT, PRODUCTS_OF_COMMODITY_GROUP, PRODUCTS_WITH_TAG;

        object Serializer : KSerializer<EnumWrapper<ApplianceTargetEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ApplianceTargetEnum::class)
    }

    @Serializable
    enum class ApplianceTypeEnum {
        CHEAPEST_TARGET, EACH_TARGET, EQUAL_ON_EACH_TARGET, MOST_EXPENSIVE_TARGET, RECEIPT;

        object Serializer : KSerializer<EnumWrapper<ApplianceTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ApplianceTypeEnum::class)
    }

    @Serializable
    enum class TypeEnum {
        DISCOUNT, FIXED_PRICE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }

    @Serializable
    enum class UnitTypeEnum {
        FIXED, PERCENTAGE;

        object Serializer : KSerializer<EnumWrapper<UnitTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, UnitTypeEnum::class)
    }
}
