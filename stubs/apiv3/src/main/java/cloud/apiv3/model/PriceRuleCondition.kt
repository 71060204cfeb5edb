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
    val commodityGroup: ModelReference? = null,
    val minAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val product: ModelReference? = null,
    val saleTag: ModelReference? = null,
    val tag: ModelReference? = null,
    val positionType: @Serializable(with = PriceRuleCondition.PositionTypeEnum.Serializer::class) EnumWrapper<PriceRuleCondition.PositionTypeEnum>? = null,
    val customerGroup: ModelReference? = null,
) {
    @Serializable
    enum class PositionTypeEnum {
        NONE, PRODUCT, PRODUCTS_OF_COMMODITY_GROUP, PRODUCTS_WITH_TAG;

        object Serializer : KSerializer<EnumWrapper<PositionTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PositionTypeEnum::class)
    }
}
