// Stand-in for TimePeriod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class TimePeriod(
    val days: Int? = null,
    val hours: Int? = null,
    val minutes: Int? = null,
    val months: Int? = null,
    val seconds: Int? = null,
    val weeks: Int? = null,
    val years: Int? = null,
)
