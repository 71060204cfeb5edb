// Stand-in for AddOrUpdateResult of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class AddOrUpdateResult(
    val status: @Serializable(with = AddOrUpdateResult.StatusEnum.Serializer::class) EnumWrapper<AddOrUpdateResult.StatusEnum>? = null,
    val message: String? = null,
    val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
) : WithNumber {
    @Serializable
    enum class StatusEnum {
        ERROR, OK;

        object Serializer : KSerializer<EnumWrapper<StatusEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, StatusEnum::class)
    }
}
