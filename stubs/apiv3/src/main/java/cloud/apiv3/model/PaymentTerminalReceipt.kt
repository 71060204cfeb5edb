// Stand-in for PaymentTerminalReceipt of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PaymentTerminalReceipt(
    @property:Deprecated("USED PaymentTerminalReceipt.printLines", level = DeprecationLevel.ERROR) val printLines: List<TerminalReceiptPrintLine>? = null,
    @property:Deprecated("USED PaymentTerminalReceipt.font", level = DeprecationLevel.ERROR) val font: JsonElement? = null,
    @property:Deprecated("USED PaymentTerminalReceipt.terminalReceiptType", level = DeprecationLevel.ERROR) val terminalReceiptType: @Serializable(with = PaymentTerminalReceipt.TerminalReceiptTypeEnum.Serializer::class) EnumWrapper<PaymentTerminalReceipt.TerminalReceiptTypeEnum>? = null,
) {
    @Serializable
    enum class TerminalReceiptTypeEnum {
        CARDHOLDER_RECEIPT, MERCHANT_RECEIPT, OTHER;

        object Serializer : KSerializer<EnumWrapper<TerminalReceiptTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TerminalReceiptTypeEnum::class)
    }
}
