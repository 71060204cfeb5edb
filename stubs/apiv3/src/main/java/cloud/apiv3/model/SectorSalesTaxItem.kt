// Stand-in for SectorSalesTaxItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class SectorSalesTaxItem(
    val index: Int? = null,
    val salesTax: ModelReference? = null,
)
