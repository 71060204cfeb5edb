// Stand-in for PriceRuleTimeValidityRepetitionInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PriceRuleTimeValidityRepetitionInterval(
    val interval: Int? = null,
    val type: @Serializable(with = PriceRuleTimeValidityRepetitionInterval.TypeEnum.Serializer::class) EnumWrapper<PriceRuleTimeValidityRepetitionInterval.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        DAILY, MONTHLY, WEEKLY;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
