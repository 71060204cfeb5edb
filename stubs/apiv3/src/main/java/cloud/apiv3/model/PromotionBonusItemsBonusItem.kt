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
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val operand: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val product: ModelReference? = null,
    val operator: @Serializable(with = PromotionBonusItemsBonusItem.OperatorEnum.Serializer::class) EnumWrapper<PromotionBonusItemsBonusItem.OperatorEnum>? = null,
) {
    @Serializable
    enum class OperatorEnum {
        EQUALS, MINUS, PERCENTAGE;

        object Serializer : KSerializer<EnumWrapper<OperatorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OperatorEnum::class)
    }
}
