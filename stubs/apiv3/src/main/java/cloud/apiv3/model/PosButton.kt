// Stand-in for PosButton of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PosButton(
    val buttonTexts: List<PosButtonText>? = null,
    val color: @Serializable(with = PosButton.ColorEnum.Serializer::class) EnumWrapper<PosButton.ColorEnum>? = null,
    val column: Int? = null,
    val functionSequence: List<PosButtonFunction>? = null,
    val image: ModelReference? = null,
    override val name: String? = null,
    val row: Int? = null,
    val size: @Serializable(with = PosButton.SizeEnum.Serializer::class) EnumWrapper<PosButton.SizeEnum>? = null,
) : WithName {
    @Serializable
    enum class ColorEnum {
        BLUE, CYAN, GREEN, MAGENTA, NONE, ORANGE, RED;

        object Serializer : KSerializer<EnumWrapper<ColorEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, ColorEnum::class)
    }

    @Serializable
    enum class SizeEnum {
        ONE_BY_ONE, TWO_BY_ONE, ONE_BY_TWO;

        object Serializer : KSerializer<EnumWrapper<SizeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, SizeEnum::class)
    }
}
