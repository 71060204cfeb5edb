// Stand-in for LocalDateInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalDateSerializer
import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class LocalDateInterval(
    @property:Deprecated("USED LocalDateInterval.from", level = DeprecationLevel.ERROR) val from: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    @property:Deprecated("USED LocalDateInterval.to", level = DeprecationLevel.ERROR) val to: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
)
