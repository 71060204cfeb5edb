// Stand-in for DigitalReceiptInfo of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class DigitalReceiptInfo(
    val email: String? = null,
    val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
)
