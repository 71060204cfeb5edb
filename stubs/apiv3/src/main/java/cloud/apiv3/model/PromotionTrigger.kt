// Stand-in for PromotionTrigger of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class PromotionTrigger(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val customerGroups: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val customers: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val externalCouponNumber: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val productAmount: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val receiptProductAmount: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val receiptRevenue: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tagAmount: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val tagRevenue: Unk? = null,
)
