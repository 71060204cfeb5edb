// Stand-in for PaymentTerminalReceipt of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PaymentTerminalReceipt(
    val printLines: List<TerminalReceiptPrintLine>? = null,
    val terminalReceiptType: @Serializable(with = PaymentTerminalReceipt.TerminalReceiptTypeEnum.Serializer::class) EnumWrapper<PaymentTerminalReceipt.TerminalReceiptTypeEnum>? = null,
) {
    @Serializable
    enum class TerminalReceiptTypeEnum {
        CARDHOLDER_RECEIPT, MERCHANT_RECEIPT, OTHER;

        object Serializer : KSerializer<EnumWrapper<TerminalReceiptTypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TerminalReceiptTypeEnum::class)
    }
}
