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
    @property:Deprecated("USED PromotionTriggerTagAmountCondition.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
    @property:Deprecated("USED PromotionTriggerTagAmountCondition.value", level = DeprecationLevel.ERROR) val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionTriggerTagAmountCondition.equalityCondition", level = DeprecationLevel.ERROR) val equalityCondition: @Serializable(with = PromotionTriggerTagAmountCondition.EqualityConditionEnum.Serializer::class) EnumWrapper<PromotionTriggerTagAmountCondition.EqualityConditionEnum>? = null,
) {
    @Serializable
    enum class EqualityConditionEnum {
        EQUAL, GREATER_OR_EQUAL;

        object Serializer : KSerializer<EnumWrapper<EqualityConditionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, EqualityConditionEnum::class)
    }
}
