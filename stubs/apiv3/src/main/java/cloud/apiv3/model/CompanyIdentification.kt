// Stand-in for CompanyIdentification of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CompanyIdentification(
    @property:Deprecated("USED CompanyIdentification.gln", level = DeprecationLevel.ERROR) val gln: String? = null,
    @property:Deprecated("USED CompanyIdentification.taxId", level = DeprecationLevel.ERROR) val taxId: String? = null,
)
