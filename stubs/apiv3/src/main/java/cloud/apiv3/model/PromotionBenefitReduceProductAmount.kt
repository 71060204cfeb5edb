// Stand-in for PromotionBenefitReduceProductAmount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitReduceProductAmount(
    val product: ModelReference? = null,
    val reductionValue: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
)
