// Stand-in for Coupon of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Coupon(
    @property:Deprecated("USED Coupon.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Coupon.creationTime", level = DeprecationLevel.ERROR) val creationTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Coupon.external", level = DeprecationLevel.ERROR) val external: String? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    @property:Deprecated("USED Coupon.promotion", level = DeprecationLevel.ERROR) val promotion: ModelReference? = null,
    @property:Deprecated("USED Coupon.redemptionCount", level = DeprecationLevel.ERROR) val redemptionCount: Int? = null,
    @property:Deprecated("USED Coupon.validity", level = DeprecationLevel.ERROR) val validity: Validity? = null,
    @property:Deprecated("USED Coupon.validFrom", level = DeprecationLevel.ERROR) val validFrom: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    override val revision: Long? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
