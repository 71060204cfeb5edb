// Stand-in for LocalTimeInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalTimeSerializer
import java.time.LocalTime
import kotlinx.serialization.Serializable

@Serializable
data class LocalTimeInterval(
    @property:Deprecated("USED LocalTimeInterval.from", level = DeprecationLevel.ERROR) val from: @Serializable(with = LocalTimeSerializer::class) LocalTime? = null,
    @property:Deprecated("USED LocalTimeInterval.to", level = DeprecationLevel.ERROR) val to: @Serializable(with = LocalTimeSerializer::class) LocalTime? = null,
)
