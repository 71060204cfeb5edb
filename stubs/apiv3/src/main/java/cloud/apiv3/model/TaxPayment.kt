// Stand-in for TaxPayment of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TaxPayment(
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val included: Boolean? = null,
    val salesTax: ModelReference? = null,
    val taxRate: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
