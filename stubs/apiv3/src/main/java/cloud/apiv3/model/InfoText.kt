// Stand-in for InfoText of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class InfoText(
    val active: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val image: ModelReference? = null,
    override val number: String? = null,
    val text: String? = null,
    val type: @Serializable(with = InfoText.TypeEnum.Serializer::class) EnumWrapper<InfoText.TypeEnum>? = null,
    override val revision: Long? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class TypeEnum {
        ITEM, POPUP, RECEIPT, RECEIPT_REVERSAL_REASON, RETURN_REASON;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
