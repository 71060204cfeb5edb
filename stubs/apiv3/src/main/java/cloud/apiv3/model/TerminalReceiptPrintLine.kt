// Stand-in for TerminalReceiptPrintLine of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class TerminalReceiptPrintLine(
    val line: String? = null,
    val font: @Serializable(with = TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum.Serializer::class) EnumWrapper<TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum>? = null,
) {
    @Serializable
    enum class TerminalReceiptPrintLineFontEnum {
        BOLD, NORMAL;

        object Serializer : KSerializer<EnumWrapper<TerminalReceiptPrintLineFontEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TerminalReceiptPrintLineFontEnum::class)
    }
}
