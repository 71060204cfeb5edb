// Stand-in for Discount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class Discount(
    @property:Deprecated("USED Discount.coupons", level = DeprecationLevel.ERROR) val coupons: List<DiscountCoupon>? = null,
    @property:Deprecated("USED Discount.level", level = DeprecationLevel.ERROR) val level: Int? = null,
    @property:Deprecated("USED Discount.label", level = DeprecationLevel.ERROR) val label: String? = null,
    @property:Deprecated("USED Discount.promotion", level = DeprecationLevel.ERROR) val promotion: ModelReference? = null,
    @property:Deprecated("USED Discount.receiptDiscount", level = DeprecationLevel.ERROR) val receiptDiscount: Boolean? = null,
    @property:Deprecated("USED Discount.value", level = DeprecationLevel.ERROR) val value: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
