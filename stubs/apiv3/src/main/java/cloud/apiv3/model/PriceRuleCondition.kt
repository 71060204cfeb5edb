// Stand-in for PriceRuleCondition of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PriceRuleCondition(
    @property:Deprecated("USED PriceRuleCondition.commodityGroup", level = DeprecationLevel.ERROR) val commodityGroup: ModelReference? = null,
    @property:Deprecated("USED PriceRuleCondition.minAmount", level = DeprecationLevel.ERROR) val minAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PriceRuleCondition.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED PriceRuleCondition.saleTag", level = DeprecationLevel.ERROR) val saleTag: ModelReference? = null,
    @property:Deprecated("USED PriceRuleCondition.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
    @property:Deprecated("USED PriceRuleCondition.positionType", level = DeprecationLevel.ERROR) val positionType: @Serializable(with = PriceRuleCondition.PositionTypeEnum.Serializer::class) EnumWrapper<PriceRuleCondition.PositionTypeEnum>? = null,
    @property:Deprecated("USED PriceRuleCondition.customerGroup", level = DeprecationLevel.ERROR) val customerGroup: ModelReference? = null,
) {
    @Serializable
    enum class PositionTypeEnum {
        NONE, PRODUCT, PRODUCTS_OF_COMMODITY_GROUP, PRODUCTS_WITH_TAG;

        object Serializer : KSerializer<EnumWrapper<PositionTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PositionTypeEnum::class)
    }
}
