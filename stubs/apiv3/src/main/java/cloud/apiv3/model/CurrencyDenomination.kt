// Stand-in for CurrencyDenomination of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CurrencyDenomination(
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val type: @Serializable(with = CurrencyDenomination.TypeEnum.Serializer::class) EnumWrapper<CurrencyDenomination.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        BANKNOTE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
