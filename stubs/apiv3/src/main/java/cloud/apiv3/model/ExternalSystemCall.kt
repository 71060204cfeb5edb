// Stand-in for ExternalSystemCall of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ExternalSystemCall(
    val active: Boolean? = null,
    val connectTimeoutMillis: Int? = null,
    val deactivated: Boolean? = null,
    val systemUrl: String? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val login: String? = null,
    override val name: String? = null,
    override val number: String? = null,
    val password: String? = null,
    val requestTimeoutMillis: Int? = null,
    override val revision: Long? = null,
    val displayUrl: String? = null,
    val customerDisplayUrl: String? = null,
) : WithRevision, WithName, WithNumber
