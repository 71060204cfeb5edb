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
    @property:Deprecated("USED PromotionBenefitCommonDiscount.maxIterations", level = DeprecationLevel.ERROR) val maxIterations: Int? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.targetCommodityGroup", level = DeprecationLevel.ERROR) val targetCommodityGroup: ModelReference? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.targetProduct", level = DeprecationLevel.ERROR) val targetProduct: ModelReference? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.targetTag", level = DeprecationLevel.ERROR) val targetTag: ModelReference? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.value", level = DeprecationLevel.ERROR) val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.applianceTarget", level = DeprecationLevel.ERROR) val applianceTarget: @Serializable(with = PromotionBenefitCommonDiscount.ApplianceTargetEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.ApplianceTargetEnum>? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.applianceType", level = DeprecationLevel.ERROR) val applianceType: @Serializable(with = PromotionBenefitCommonDiscount.ApplianceTypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.ApplianceTypeEnum>? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.type", level = DeprecationLevel.ERROR) val type: @Serializable(with = PromotionBenefitCommonDiscount.TypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.TypeEnum>? = null,
    @property:Deprecated("USED PromotionBenefitCommonDiscount.unitType", level = DeprecationLevel.ERROR) val unitType: @Serializable(with = PromotionBenefitCommonDiscount.UnitTypeEnum.Serializer::class) EnumWrapper<PromotionBenefitCommonDiscount.UnitTypeEnum>? = null,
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
