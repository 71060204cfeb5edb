// Stand-in for LocalTimeInterval of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.LocalTimeSerializer
import java.time.LocalTime
import kotlinx.serialization.Serializable

@Serializable
data class LocalTimeInterval(
    val from: @Serializable(with = LocalTimeSerializer::class) LocalTime? = null,
    val to: @Serializable(with = LocalTimeSerializer::class) LocalTime? = null,
)
