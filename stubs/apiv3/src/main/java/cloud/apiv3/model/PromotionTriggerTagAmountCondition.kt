// Stand-in for PromotionTriggerTagAmountCondition of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionTriggerTagAmountCondition(
    val tag: ModelReference? = null,
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val equalityCondition: @Serializable(with = PromotionTriggerTagAmountCondition.EqualityConditionEnum.Serializer::class) EnumWrapper<PromotionTriggerTagAmountCondition.EqualityConditionEnum>? = null,
) {
    @Serializable
    enum class EqualityConditionEnum {
        EQUAL, GREATER_OR_EQUAL;

        object Serializer : KSerializer<EnumWrapper<EqualityConditionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, EqualityConditionEnum::class)
    }
}
