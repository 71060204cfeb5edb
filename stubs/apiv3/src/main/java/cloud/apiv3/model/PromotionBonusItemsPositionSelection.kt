// Stand-in for PromotionBonusItemsPositionSelection of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItemsPositionSelection(
    @property:Deprecated("USED PromotionBonusItemsPositionSelection.countAmount", level = DeprecationLevel.ERROR) val countAmount: PromotionBonusItemsPositionSelectionCountAmount? = null,
    @property:Deprecated("USED PromotionBonusItemsPositionSelection.filter", level = DeprecationLevel.ERROR) val filter: PromotionBenefitBonusItemsPositionSelectionFilter? = null,
)
