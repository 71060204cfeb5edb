// Stand-in for PromotionBonusItemsPositionSelection of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonusItemsPositionSelection(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val countAmount: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val filter: Unk? = null,
)
