// Stand-in for PromotionStamp of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionStamp(
    val layer: PromotionLayer? = null,
    val stampAmount: Int? = null,
)
