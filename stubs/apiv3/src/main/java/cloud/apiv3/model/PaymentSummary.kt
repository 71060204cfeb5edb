// Stand-in for PaymentSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PaymentSummary(
    @property:Deprecated("USED PaymentSummary.actualAmount", level = DeprecationLevel.ERROR) val actualAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PaymentSummary.expectedAmount", level = DeprecationLevel.ERROR) val expectedAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PaymentSummary.paymentMethod", level = DeprecationLevel.ERROR) val paymentMethod: ModelReference? = null,
)
