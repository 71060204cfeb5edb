// Stand-in for CustomerOrder of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrder(
    val cashier: ModelReference? = null,
    val comment: String? = null,
    val customer: ModelReference? = null,
    val deposits: List<AccountTransaction>? = null,
    val items: List<CustomerOrderItem>? = null,
    val pickUpTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val readyForPickUp: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    override val revision: Long? = null,
    val active: Boolean? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
