// Stand-in for TotalPrice of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TotalPrice(
    @property:Deprecated("USED TotalPrice.base", level = DeprecationLevel.ERROR) val base: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TotalPrice.discount", level = DeprecationLevel.ERROR) val discount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TotalPrice.gross", level = DeprecationLevel.ERROR) val gross: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TotalPrice.net", level = DeprecationLevel.ERROR) val net: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TotalPrice.taxPayments", level = DeprecationLevel.ERROR) val taxPayments: List<TaxPayment>? = null,
)
