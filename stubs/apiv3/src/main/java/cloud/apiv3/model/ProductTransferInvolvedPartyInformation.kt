// Stand-in for ProductTransferInvolvedPartyInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductTransferInvolvedPartyInformation(
    val buyer: Data? = null,
    val deliveryAddress: Data? = null,
    val finalRecipient: Data? = null,
    val invoiceRecipient: Data? = null,
    val supplier: Data? = null,
    val transportServiceProvider: Data? = null,
)
