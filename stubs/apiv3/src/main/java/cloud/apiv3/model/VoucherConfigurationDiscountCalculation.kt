// Stand-in for VoucherConfigurationDiscountCalculation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class VoucherConfigurationDiscountCalculation(
    val layer: ModelReference? = null,
    val operand: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val operator: @Serializable(with = VoucherConfigurationDiscountCalculation.OperatorEnum.Serializer::class) EnumWrapper<VoucherConfigurationDiscountCalculation.OperatorEnum>? = null,
) {
    @Serializable
    enum class OperatorEnum {
        MINUS, PERCENTAGE;

        object Serializer : KSerializer<EnumWrapper<OperatorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, OperatorEnum::class)
    }
}
