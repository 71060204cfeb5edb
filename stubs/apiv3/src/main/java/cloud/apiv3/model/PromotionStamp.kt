// Stand-in for PromotionStamp of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionStamp(
    @property:Deprecated("USED PromotionStamp.layer", level = DeprecationLevel.ERROR) val layer: PromotionLayer? = null,
    @property:Deprecated("USED PromotionStamp.stampAmount", level = DeprecationLevel.ERROR) val stampAmount: Int? = null,
)
