// Stand-in for PromotionBonusItemsPositionSelectionCriteria of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItemsPositionSelectionCriteria(
    @property:Deprecated("USED PromotionBonusItemsPositionSelectionCriteria.amountRange", level = DeprecationLevel.ERROR) val amountRange: ValueRange? = null,
    @property:Deprecated("USED PromotionBonusItemsPositionSelectionCriteria.maxIterations", level = DeprecationLevel.ERROR) val maxIterations: Int? = null,
    @property:Deprecated("USED PromotionBonusItemsPositionSelectionCriteria.priceRange", level = DeprecationLevel.ERROR) val priceRange: ValueRange? = null,
    @property:Deprecated("USED PromotionBonusItemsPositionSelectionCriteria.selections", level = DeprecationLevel.ERROR) val selections: List<PromotionBonusItemsPositionSelection>? = null,
)
