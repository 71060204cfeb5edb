// Stand-in for CurrencyExchangeRate of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class CurrencyExchangeRate(
    val factor: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val validFrom: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
