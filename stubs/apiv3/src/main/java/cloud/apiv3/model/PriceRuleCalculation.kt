// Stand-in for PriceRuleCalculation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PriceRuleCalculation(
    val operator: @Serializable(with = PriceRuleCalculation.OperatorEnum.Serializer::class) EnumWrapper<PriceRuleCalculation.OperatorEnum>? = null,
    val operand: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
) {
    @Serializable
    enum class OperatorEnum {
        ADDITION, DIVISION, MULTIPLICATION, PERCENT, SUBSTITUTION, SUBTRACTION;

        object Serializer : KSerializer<EnumWrapper<OperatorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OperatorEnum::class)
    }
}
