// Stand-in for AddressInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class AddressInformation(
    val addressLine1: String? = null,
    val city: String? = null,
    val country: String? = null,
    val zipCode: String? = null,
    val state: String? = null,
    val company: String? = null,
    val department: String? = null,
    val addressLine2: String? = null,
)
