// Stand-in for IntInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class IntInterval(
    @property:Deprecated("USED IntInterval.from", level = DeprecationLevel.ERROR) val from: Int? = null,
    @property:Deprecated("USED IntInterval.to", level = DeprecationLevel.ERROR) val to: Int? = null,
)
