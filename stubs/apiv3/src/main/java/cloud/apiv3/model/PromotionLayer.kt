// Stand-in for PromotionLayer of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionLayer(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val exclusive: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val layer: Unk? = null,
)
