// Stand-in for PromotionBenefitReduceProductAmount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitReduceProductAmount(
    @property:Deprecated("USED PromotionBenefitReduceProductAmount.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED PromotionBenefitReduceProductAmount.reductionValue", level = DeprecationLevel.ERROR) val reductionValue: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
