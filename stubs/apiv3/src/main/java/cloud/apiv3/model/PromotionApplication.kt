// Stand-in for PromotionApplication of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PromotionApplication(
    @property:Deprecated("USED PromotionApplication.discountAmount", level = DeprecationLevel.ERROR) val discountAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PromotionApplication.iterations", level = DeprecationLevel.ERROR) val iterations: Int? = null,
    @property:Deprecated("USED PromotionApplication.promotion", level = DeprecationLevel.ERROR) val promotion: ModelReference? = null,
)
