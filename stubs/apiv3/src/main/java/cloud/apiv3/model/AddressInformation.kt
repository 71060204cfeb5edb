// Stand-in for AddressInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class AddressInformation(
    @property:Deprecated("USED AddressInformation.addressLine1", level = DeprecationLevel.ERROR) val addressLine1: String? = null,
    @property:Deprecated("USED AddressInformation.city", level = DeprecationLevel.ERROR) val city: String? = null,
    @property:Deprecated("USED AddressInformation.country", level = DeprecationLevel.ERROR) val country: String? = null,
    @property:Deprecated("USED AddressInformation.zipCode", level = DeprecationLevel.ERROR) val zipCode: String? = null,
    @property:Deprecated("USED AddressInformation.state", level = DeprecationLevel.ERROR) val state: String? = null,
    @property:Deprecated("USED AddressInformation.company", level = DeprecationLevel.ERROR) val company: String? = null,
    @property:Deprecated("USED AddressInformation.department", level = DeprecationLevel.ERROR) val department: String? = null,
    @property:Deprecated("USED AddressInformation.addressLine2", level = DeprecationLevel.ERROR) val addressLine2: String? = null,
)
