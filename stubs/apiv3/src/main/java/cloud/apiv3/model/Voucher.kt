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
    val active: Boolean? = null,
    val amount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val createdOn: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val customer: ModelReference? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val locked: Boolean? = null,
    override val number: String? = null,
    override val revision: Long? = null,
    val validTo: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val voucherConfiguration: ModelReference? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
