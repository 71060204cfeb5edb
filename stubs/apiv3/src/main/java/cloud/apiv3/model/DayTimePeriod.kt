// Stand-in for DayTimePeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class DayTimePeriod(
    @property:Deprecated("USED DayTimePeriod.from", level = DeprecationLevel.ERROR) val from: String? = null,
    @property:Deprecated("USED DayTimePeriod.to", level = DeprecationLevel.ERROR) val to: String? = null,
)
