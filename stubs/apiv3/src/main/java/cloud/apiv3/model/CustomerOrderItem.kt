// Stand-in for CustomerOrderItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderItem(
    val bookingTime: @Serializable(with = OffsetDateTimeSerializer::class) OffsetDateTime? = null,
    val description: String? = null,
    val discounts: List<Discount>? = null,
    val indent: Int? = null,
    val product: ModelReference? = null,
    val quantity: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val total: TotalPrice? = null,
    val serialNumbers: Set<String>? = null,
)
