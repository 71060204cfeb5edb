// Stand-in for PromotionTriggerProductAmountCondition of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionTriggerProductAmountCondition(
    val product: ModelReference? = null,
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val equalityCondition: @Serializable(with = PromotionTriggerProductAmountCondition.EqualityConditionEnum.Serializer::class) EnumWrapper<PromotionTriggerProductAmountCondition.EqualityConditionEnum>? = null,
) {
    @Serializable
    enum class EqualityConditionEnum {
        EQUAL, GREATER_OR_EQUAL;

        object Serializer : KSerializer<EnumWrapper<EqualityConditionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, EqualityConditionEnum::class)
    }
}
