// Stand-in for DiscountConfigurationSystemDiscountLevel of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class DiscountConfigurationSystemDiscountLevel(
    val type: @Serializable(with = DiscountConfigurationSystemDiscountLevel.TypeEnum.Serializer::class) EnumWrapper<DiscountConfigurationSystemDiscountLevel.TypeEnum>? = null,
    val level: Int? = null,
) {
    @Serializable
    enum class TypeEnum {
        RECEIPT, SALE;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
