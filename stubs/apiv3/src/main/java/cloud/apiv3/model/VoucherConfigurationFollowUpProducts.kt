// Stand-in for VoucherConfigurationFollowUpProducts of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class VoucherConfigurationFollowUpProducts(
    @property:Deprecated("USED VoucherConfigurationFollowUpProducts.priceTransfer", level = DeprecationLevel.ERROR) val priceTransfer: Boolean? = null,
    @property:Deprecated("USED VoucherConfigurationFollowUpProducts.product", level = DeprecationLevel.ERROR) val product: ModelReference? = null,
    @property:Deprecated("USED VoucherConfigurationFollowUpProducts.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
)
