// Stand-in for SalesTaxRate of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class SalesTaxRate(
    @property:Deprecated("USED SalesTaxRate.rate", level = DeprecationLevel.ERROR) val rate: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED SalesTaxRate.validFrom", level = DeprecationLevel.ERROR) val validFrom: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
