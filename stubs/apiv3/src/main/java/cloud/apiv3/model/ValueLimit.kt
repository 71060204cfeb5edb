// Stand-in for ValueLimit of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class ValueLimit(
    @property:Deprecated("USED ValueLimit.value", level = DeprecationLevel.ERROR) val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED ValueLimit.exclusive", level = DeprecationLevel.ERROR) val exclusive: Boolean? = null,
)
