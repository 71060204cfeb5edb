// Stand-in for CustomerOrderItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderItem(
    @property:Deprecated("USED CustomerOrderItem.bookingTime", level = DeprecationLevel.ERROR) val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    @property:Deprecated("USED CustomerOrderItem.description", level = DeprecationLevel.ERROR) val description: String? = null,
    @property:Deprecated("USED CustomerOrderItem.discounts", level = DeprecationLevel.ERROR) val discounts: List<Discount>? = null,
    @property:Deprecated("USED CustomerOrderItem.indent", level = DeprecationLevel.ERROR) val indent: Int? = null,
    @property:Deprecated("USED CustomerOrderItem.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED CustomerOrderItem.quantity", level = DeprecationLevel.ERROR) val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED CustomerOrderItem.total", level = DeprecationLevel.ERROR) val total: TotalPrice? = null,
)
