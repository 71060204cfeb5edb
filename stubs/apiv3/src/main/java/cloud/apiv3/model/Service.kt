// Stand-in for Service of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Service(
    val parameter: String? = null,
    val processingMode: @Serializable(with = Service.ProcessingModeEnum.Serializer::class) EnumWrapper<Service.ProcessingModeEnum>? = null,
    val type: @Serializable(with = Service.TypeEnum.Serializer::class) EnumWrapper<Service.TypeEnum>? = null,
) {
    @Serializable
    enum class TypeEnum {
        CASH, CREDIT_AUTHORIZATION_TERMINAL, KORONA_PREPAID, MERCHANTWARE, MERCURY;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }

    @Serializable
    enum class ProcessingModeEnum {
        DEFAULT_PAYMENT_PROCESSING, GENIUS, NONE, PRE_AUTH, WEB_KEYED, WEB_SWIPED;

        object Serializer : KSerializer<EnumWrapper<ProcessingModeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ProcessingModeEnum::class)
    }
}
