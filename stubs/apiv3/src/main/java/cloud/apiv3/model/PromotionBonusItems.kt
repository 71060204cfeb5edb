// Stand-in for PromotionBonusItems of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItems(
    val bonusItems: List<PromotionBonusItemsBonusItem>? = null,
    val positionSelectionCriteria: PromotionBonusItemsPositionSelectionCriteria? = null,
)
