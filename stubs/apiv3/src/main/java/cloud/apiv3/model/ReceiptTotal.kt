// Stand-in for ReceiptTotal of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class ReceiptTotal(
    @property:Deprecated("USED ReceiptTotal.gross", level = DeprecationLevel.ERROR) val gross: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED ReceiptTotal.net", level = DeprecationLevel.ERROR) val net: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED ReceiptTotal.tax", level = DeprecationLevel.ERROR) val tax: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
