// Stand-in for TaxPayment of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TaxPayment(
    @property:Deprecated("USED TaxPayment.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TaxPayment.included", level = DeprecationLevel.ERROR) val included: Boolean? = null,
    @property:Deprecated("USED TaxPayment.salesTax", level = DeprecationLevel.ERROR) val salesTax: ModelReference? = null,
    @property:Deprecated("USED TaxPayment.taxRate", level = DeprecationLevel.ERROR) val taxRate: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
