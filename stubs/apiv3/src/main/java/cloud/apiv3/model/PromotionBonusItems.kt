// Stand-in for PromotionBonusItems of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItems(
    @property:Deprecated("USED PromotionBonusItems.bonusItems", level = DeprecationLevel.ERROR) val bonusItems: List<PromotionBonusItemsBonusItem>? = null,
    @property:Deprecated("USED PromotionBonusItems.positionSelectionCriteria", level = DeprecationLevel.ERROR) val positionSelectionCriteria: PromotionBonusItemsPositionSelectionCriteria? = null,
)
