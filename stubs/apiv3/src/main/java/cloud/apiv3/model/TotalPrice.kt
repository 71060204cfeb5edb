// Stand-in for TotalPrice of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TotalPrice(
    val base: @Serializable(with = BigDecimalSerializer::class) BigDecimal,
    val discount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val gross: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val net: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val taxPayments: List<TaxPayment>? = null,
)
