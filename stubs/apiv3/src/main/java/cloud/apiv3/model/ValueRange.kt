// Stand-in for ValueRange of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ValueRange(
    @property:Deprecated("USED ValueRange.min", level = DeprecationLevel.ERROR) val min: ValueLimit? = null,
    @property:Deprecated("USED ValueRange.max", level = DeprecationLevel.ERROR) val max: ValueLimit? = null,
)
