// Stand-in for PromotionBonusItemsBonusItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBonusItemsBonusItem(
    @property:Deprecated("USED PromotionBonusItemsBonusItem.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionBonusItemsBonusItem.operand", level = DeprecationLevel.ERROR) val operand: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionBonusItemsBonusItem.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED PromotionBonusItemsBonusItem.operator", level = DeprecationLevel.ERROR) val operator: @Serializable(with = PromotionBonusItemsBonusItem.OperatorEnum.Serializer::class) EnumWrapper<PromotionBonusItemsBonusItem.OperatorEnum>? = null,
) {
    @Serializable
    enum class OperatorEnum {
        EQUALS, MINUS, PERCENTAGE;

        object Serializer : KSerializer<EnumWrapper<OperatorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OperatorEnum::class)
    }
}
