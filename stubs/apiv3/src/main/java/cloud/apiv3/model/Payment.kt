// Stand-in for Payment of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class Payment(
    val currency: ModelReference? = null,
    val paymentMethod: ModelReference? = null,
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val externalReferences: Map<String, String>? = null,
    val inputAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val paymentTerminalReceipts: List<PaymentTerminalReceipt>? = null,
    val prepaidCard: PrepaidCard? = null,
    val transactionTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val transactionToken: String? = null,
)
