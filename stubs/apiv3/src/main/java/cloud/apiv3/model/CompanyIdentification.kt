// Stand-in for CompanyIdentification of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CompanyIdentification(
    val gln: String? = null,
    val taxId: String? = null,
)
