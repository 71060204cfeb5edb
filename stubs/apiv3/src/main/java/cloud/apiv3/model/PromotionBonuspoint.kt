// Stand-in for PromotionBonuspoint of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionBonuspoint(
    val creation: PromotionBonuspointCreation? = null,
)
