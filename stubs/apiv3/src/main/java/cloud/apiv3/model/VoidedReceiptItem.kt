// Stand-in for VoidedReceiptItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class VoidedReceiptItem(
    val account: ModelReference? = null,
    val externalReferences: Map<String, String>? = null,
    val indent: Int? = null,
    val product: ModelReference? = null,
    val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val total: TotalPrice? = null,
)
