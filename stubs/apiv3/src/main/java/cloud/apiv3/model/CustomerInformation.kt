// Stand-in for CustomerInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class CustomerInformation(
    val text: String? = null,
    val creatorName: String? = null,
    val date: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
