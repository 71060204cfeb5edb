// Stand-in for Data of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class Data(
    val address: AddressInformation? = null,
    val identification: CompanyIdentification? = null,
)
