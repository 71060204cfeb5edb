// Stand-in for ValueLimit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class ValueLimit(
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val exclusive: Boolean? = null,
)
