// Stand-in for PromotionBenefitReduceProductAmount of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBenefitReduceProductAmount(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val product: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val reductionValue: Unk? = null,
)
