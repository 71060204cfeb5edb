// Stand-in for Coupon of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Coupon(
    val active: Boolean? = null,
    val creationTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val external: String? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    val promotion: ModelReference? = null,
    val redemptionCount: Int? = null,
    override val revision: Long? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
