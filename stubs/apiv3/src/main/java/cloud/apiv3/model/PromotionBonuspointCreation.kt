// Stand-in for PromotionBonuspointCreation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PromotionBonuspointCreation(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val bonuspoints: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val partialRevenueForBonuspoints: Unk? = null,
    val type: @Serializable(with = PromotionBonuspointCreation.TypeEnum.Serializer::class) EnumWrapper<PromotionBonuspointCreation.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        FIXED, PARTIAL;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
