// Stand-in for PromotionLayer of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionLayer(
    @property:Deprecated("USED PromotionLayer.exclusive", level = DeprecationLevel.ERROR) val exclusive: Boolean? = null,
    @property:Deprecated("USED PromotionLayer.layer", level = DeprecationLevel.ERROR) val layer: ModelReference? = null,
)
