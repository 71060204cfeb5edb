// Stand-in for CustomerOrderItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderItem(
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val bookingTime: Unk? = null,
    val description: String? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val discounts: Unk? = null,
    val indent: Int? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val product: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val quantity: Unk? = null,
    @property:Deprecated("UNKPROBE", level = DeprecationLevel.ERROR) val total: Unk? = null,
)
