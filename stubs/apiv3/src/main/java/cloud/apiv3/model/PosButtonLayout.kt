// Stand-in for PosButtonLayout of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PosButtonLayout(
    val buttons: List<PosButton>? = null,
    val size: @Serializable(with = PosButtonLayout.SizeEnum.Serializer::class) EnumWrapper<PosButtonLayout.SizeEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class SizeEnum {
        SMALL, BIG, WIDE, LAYOUT_1X10, LAYOUT_1X8, LAYOUT_1X6, LAYOUT_2X12, LAYOUT_2X10, LAYOUT_2X8, LAYOUT_2X6, LAYOUT_3X10, LAYOUT_3X8, LAYOUT_3X6, LAYOUT_4X8, LAYOUT_4X6, LAYOUT_4X4;

        object Serializer : KSerializer<EnumWrapper<SizeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, SizeEnum::class)
    }
}
