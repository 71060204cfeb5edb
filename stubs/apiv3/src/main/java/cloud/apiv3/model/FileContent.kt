// Stand-in for FileContent of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import kotlinx.serialization.Serializable

@Serializable
data class FileContent(
    val data: @Serializable(with = ByteArrayWrapperSerializer::class) ByteArrayWrapper? = null,
)
