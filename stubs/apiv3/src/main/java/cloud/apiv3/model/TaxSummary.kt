// Stand-in for TaxSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class TaxSummary(
    @property:Deprecated("USED TaxSummary.netAmount", level = DeprecationLevel.ERROR) val netAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED TaxSummary.salesTax", level = DeprecationLevel.ERROR) val salesTax: ModelReference? = null,
    @property:Deprecated("USED TaxSummary.taxAmount", level = DeprecationLevel.ERROR) val taxAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val name: String? = null,
    @property:Deprecated("USED TaxSummary.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val number: String? = null,
) : WithName, WithNumber
