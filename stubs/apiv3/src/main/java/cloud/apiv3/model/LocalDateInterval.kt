// Stand-in for LocalDateInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalDateSerializer
import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class LocalDateInterval(
    val from: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    val to: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
)
