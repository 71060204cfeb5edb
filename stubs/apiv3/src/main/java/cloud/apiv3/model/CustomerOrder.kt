// Stand-in for CustomerOrder of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrder(
    @property:Deprecated("USED CustomerOrder.cashier", level = DeprecationLevel.ERROR) val cashier: ModelReference? = null,
    @property:Deprecated("USED CustomerOrder.comment", level = DeprecationLevel.ERROR) val comment: String? = null,
    @property:Deprecated("USED CustomerOrder.customer", level = DeprecationLevel.ERROR) val customer: ModelReference? = null,
    @property:Deprecated("USED CustomerOrder.deposits", level = DeprecationLevel.ERROR) val deposits: List<AccountTransaction>? = null,
    @property:Deprecated("USED CustomerOrder.items", level = DeprecationLevel.ERROR) val items: List<CustomerOrderItem>? = null,
    @property:Deprecated("USED CustomerOrder.pickUpTime", level = DeprecationLevel.ERROR) val pickUpTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED CustomerOrder.readyForPickUp", level = DeprecationLevel.ERROR) val readyForPickUp: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    override val number: String? = null,
    @property:Deprecated("USED CustomerOrder.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED CustomerOrder.finishTime", level = DeprecationLevel.ERROR) val finishTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    override val revision: Long? = null,
    @property:Deprecated("USED CustomerOrder.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val name: String? = null,
) : WithRevision, WithName, WithNumber
