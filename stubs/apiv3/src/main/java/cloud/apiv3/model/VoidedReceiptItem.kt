// Stand-in for VoidedReceiptItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class VoidedReceiptItem(
    @property:Deprecated("USED VoidedReceiptItem.account", level = DeprecationLevel.ERROR) val account: ModelReference? = null,
    @property:Deprecated("USED VoidedReceiptItem.externalReferences", level = DeprecationLevel.ERROR) val externalReferences: Map<String, String>? = null,
    @property:Deprecated("USED VoidedReceiptItem.indent", level = DeprecationLevel.ERROR) val indent: Int? = null,
    @property:Deprecated("USED VoidedReceiptItem.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED VoidedReceiptItem.quantity", level = DeprecationLevel.ERROR) val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED VoidedReceiptItem.total", level = DeprecationLevel.ERROR) val total: TotalPrice? = null,
)
