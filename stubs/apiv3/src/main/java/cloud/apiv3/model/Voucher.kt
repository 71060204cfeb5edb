// Stand-in for Voucher of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Voucher(
    @property:Deprecated("USED Voucher.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED Voucher.amount", level = DeprecationLevel.ERROR) val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED Voucher.createdOn", level = DeprecationLevel.ERROR) val createdOn: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Voucher.customer", level = DeprecationLevel.ERROR) val customer: ModelReference? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED Voucher.locked", level = DeprecationLevel.ERROR) val locked: Boolean? = null,
    override val number: String? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED Voucher.validTo", level = DeprecationLevel.ERROR) val validTo: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED Voucher.voucherConfiguration", level = DeprecationLevel.ERROR) val voucherConfiguration: ModelReference? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
