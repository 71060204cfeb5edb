// Stand-in for Data of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class Data(
    @property:Deprecated("USED Data.address", level = DeprecationLevel.ERROR) val address: AddressInformation? = null,
    @property:Deprecated("USED Data.identification", level = DeprecationLevel.ERROR) val identification: CompanyIdentification? = null,
)
