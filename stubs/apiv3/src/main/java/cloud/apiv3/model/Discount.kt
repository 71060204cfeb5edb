// Stand-in for Discount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class Discount(
    val coupons: List<DiscountCoupon>? = null,
    val level: Int? = null,
    val label: String? = null,
    val promotion: ModelReference? = null,
    val receiptDiscount: Boolean? = null,
    val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
