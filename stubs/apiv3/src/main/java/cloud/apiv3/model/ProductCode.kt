// Stand-in for ProductCode of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductCode(
    @property:Deprecated("USED ProductCode.productCode", level = DeprecationLevel.ERROR) val productCode: String? = null,
)
