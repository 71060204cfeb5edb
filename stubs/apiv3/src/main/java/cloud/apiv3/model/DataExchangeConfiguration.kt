// Stand-in for DataExchangeConfiguration of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class DataExchangeConfiguration(
    val configurations: Map<String, String>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
    val type: String? = null,
) : WithRevision, WithName, WithNumber
