// Stand-in for Payment of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Payment(
    @property:Deprecated("USED Payment.currency", level = DeprecationLevel.ERROR) val currency: ModelReference? = null,
    @property:Deprecated("USED Payment.paymentMethod", level = DeprecationLevel.ERROR) val paymentMethod: ModelReference? = null,
    @property:Deprecated("USED Payment.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Payment.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED Payment.inputAmount", level = DeprecationLevel.ERROR) val inputAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Payment.paymentTerminalReceipts", level = DeprecationLevel.ERROR) val paymentTerminalReceipts: List<PaymentTerminalReceipt>? = null,
    @property:Deprecated("USED Payment.prepaidCard", level = DeprecationLevel.ERROR) val prepaidCard: PrepaidCard? = null,
    @property:Deprecated("USED Payment.transactionTime", level = DeprecationLevel.ERROR) val transactionTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Payment.transactionToken", level = DeprecationLevel.ERROR) val transactionToken: String? = null,
    @property:Deprecated("USED Payment.terminalReceiptType", level = DeprecationLevel.ERROR) val terminalReceiptType: JsonElement? = null,
)
