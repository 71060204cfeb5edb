// Stand-in for PromotionBonuspointCreation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBonuspointCreation(
    val bonuspoints: Int? = null,
    val partialRevenueForBonuspoints: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val type: @Serializable(with = PromotionBonuspointCreation.TypeEnum.Serializer::class) EnumWrapper<PromotionBonuspointCreation.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        FIXED, PARTIAL;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
