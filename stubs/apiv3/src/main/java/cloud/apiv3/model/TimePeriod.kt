// Stand-in for TimePeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class TimePeriod(
    @property:Deprecated("USED TimePeriod.days", level = DeprecationLevel.ERROR) val days: Int? = null,
    @property:Deprecated("USED TimePeriod.hours", level = DeprecationLevel.ERROR) val hours: Int? = null,
    @property:Deprecated("USED TimePeriod.minutes", level = DeprecationLevel.ERROR) val minutes: Int? = null,
    @property:Deprecated("USED TimePeriod.months", level = DeprecationLevel.ERROR) val months: Int? = null,
    @property:Deprecated("USED TimePeriod.seconds", level = DeprecationLevel.ERROR) val seconds: Int? = null,
    @property:Deprecated("USED TimePeriod.weeks", level = DeprecationLevel.ERROR) val weeks: Int? = null,
    @property:Deprecated("USED TimePeriod.years", level = DeprecationLevel.ERROR) val years: Int? = null,
)
