// Stand-in for PromotionTrigger of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionTrigger(
    val customerGroups: List<ModelReference>? = null,
    val customers: List<ModelReference>? = null,
    val externalCouponNumber: String? = null,
    val productAmount: PromotionTriggerProductAmountCondition? = null,
    val receiptProductAmount: PromotionTriggerReceiptProductAmountCondition? = null,
    val receiptRevenue: PromotionTriggerReceiptRevenueCondition? = null,
    val tagAmount: PromotionTriggerTagAmountCondition? = null,
    val tagRevenue: PromotionTriggerTagRevenueCondition? = null,
)
