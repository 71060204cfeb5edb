// Stand-in for ProductTransferInvolvedPartyInformation of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductTransferInvolvedPartyInformation(
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.buyer", level = DeprecationLevel.ERROR) val buyer: Data? = null,
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.deliveryAddress", level = DeprecationLevel.ERROR) val deliveryAddress: Data? = null,
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.finalRecipient", level = DeprecationLevel.ERROR) val finalRecipient: Data? = null,
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.invoiceRecipient", level = DeprecationLevel.ERROR) val invoiceRecipient: Data? = null,
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.supplier", level = DeprecationLevel.ERROR) val supplier: Data? = null,
    @property:Deprecated("USED ProductTransferInvolvedPartyInformation.transportServiceProvider", level = DeprecationLevel.ERROR) val transportServiceProvider: Data? = null,
)
