// Stand-in for PromotionTrigger of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionTrigger(
    @property:Deprecated("USED PromotionTrigger.customerGroups", level = DeprecationLevel.ERROR) val customerGroups: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionTrigger.customers", level = DeprecationLevel.ERROR) val customers: List<ModelReference>? = null,
    @property:Deprecated("USED PromotionTrigger.externalCouponNumber", level = DeprecationLevel.ERROR) val externalCouponNumber: String? = null,
    @property:Deprecated("USED PromotionTrigger.productAmount", level = DeprecationLevel.ERROR) val productAmount: PromotionTriggerProductAmountCondition? = null,
    @property:Deprecated("USED PromotionTrigger.receiptProductAmount", level = DeprecationLevel.ERROR) val receiptProductAmount: PromotionTriggerReceiptProductAmountCondition? = null,
    @property:Deprecated("USED PromotionTrigger.receiptRevenue", level = DeprecationLevel.ERROR) val receiptRevenue: PromotionTriggerReceiptRevenueCondition? = null,
    @property:Deprecated("USED PromotionTrigger.tagAmount", level = DeprecationLevel.ERROR) val tagAmount: PromotionTriggerTagAmountCondition? = null,
    @property:Deprecated("USED PromotionTrigger.tagRevenue", level = DeprecationLevel.ERROR) val tagRevenue: PromotionTriggerTagRevenueCondition? = null,
)
