// Stand-in for CustomerInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class CustomerInformation(
    @property:Deprecated("USED CustomerInformation.text", level = DeprecationLevel.ERROR) val text: String? = null,
    @property:Deprecated("USED CustomerInformation.creatorName", level = DeprecationLevel.ERROR) val creatorName: String? = null,
    @property:Deprecated("USED CustomerInformation.date", level = DeprecationLevel.ERROR) val date: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
)
