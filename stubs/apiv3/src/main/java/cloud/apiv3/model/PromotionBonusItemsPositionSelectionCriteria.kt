// Stand-in for PromotionBonusItemsPositionSelectionCriteria of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItemsPositionSelectionCriteria(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val amountRange: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val maxIterations: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val priceRange: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val selections: Unk? = null,
)
