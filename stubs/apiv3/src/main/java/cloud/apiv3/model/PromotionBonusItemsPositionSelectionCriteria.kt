// Stand-in for PromotionBonusItemsPositionSelectionCriteria of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItemsPositionSelectionCriteria(
    val amountRange: ValueRange? = null,
    val maxIterations: Int? = null,
    val priceRange: ValueRange? = null,
    val selections: List<PromotionBonusItemsPositionSelection>? = null,
)
