// Stand-in for ExternalSystemCall of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ExternalSystemCall(
    @property:Deprecated("USED ExternalSystemCall.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED ExternalSystemCall.connectTimeoutMillis", level = DeprecationLevel.ERROR) val connectTimeoutMillis: Int? = null,
    @property:Deprecated("USED ExternalSystemCall.deactivated", level = DeprecationLevel.ERROR) val deactivated: Boolean? = null,
    @property:Deprecated("USED ExternalSystemCall.systemUrl", level = DeprecationLevel.ERROR) val systemUrl: String? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED ExternalSystemCall.login", level = DeprecationLevel.ERROR) val login: String? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED ExternalSystemCall.password", level = DeprecationLevel.ERROR) val password: String? = null,
    @property:Deprecated("USED ExternalSystemCall.requestTimeoutMillis", level = DeprecationLevel.ERROR) val requestTimeoutMillis: Int? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED ExternalSystemCall.displayUrl", level = DeprecationLevel.ERROR) val displayUrl: String? = null,
    @property:Deprecated("USED ExternalSystemCall.customerDisplayUrl", level = DeprecationLevel.ERROR) val customerDisplayUrl: String? = null,
) : WithRevision, WithName, WithNumber
