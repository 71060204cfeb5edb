// Stand-in for CloudSubscription of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class CloudSubscription(
    val status: @Serializable(with = CloudSubscription.StatusEnum.Serializer::class) EnumWrapper<CloudSubscription.StatusEnum>? = null,
) {
    @Serializable
    enum class StatusEnum {
        INACTIVE;

        object Serializer : KSerializer<EnumWrapper<StatusEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, StatusEnum::class)
    }
}
