// Stand-in for TerminalReceiptPrintLine of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class TerminalReceiptPrintLine(
    @property:Deprecated("USED TerminalReceiptPrintLine.line", level = DeprecationLevel.ERROR) val line: String? = null,
    @property:Deprecated("USED TerminalReceiptPrintLine.font", level = DeprecationLevel.ERROR) val font: @Serializable(with = TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum.Serializer::class) EnumWrapper<TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum>? = null,
    @property:Deprecated("USED TerminalReceiptPrintLine.terminalReceiptPrintLineFont", level = DeprecationLevel.ERROR) val terminalReceiptPrintLineFont: @Serializable(with = TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum.Serializer::class) EnumWrapper<TerminalReceiptPrintLine.TerminalReceiptPrintLineFontEnum>? = null,
) {
    @Serializable
    enum class TerminalReceiptPrintLineFontEnum {
        BOLD, NORMAL;

        object Serializer : KSerializer<EnumWrapper<TerminalReceiptPrintLineFontEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TerminalReceiptPrintLineFontEnum::class)
    }
}
