// Stand-in for SectorSalesTaxItem of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class SectorSalesTaxItem(
    @property:Deprecated("USED SectorSalesTaxItem.index", level = DeprecationLevel.ERROR) val index: Int? = null,
    @property:Deprecated("USED SectorSalesTaxItem.salesTax", level = DeprecationLevel.ERROR) val salesTax: ModelReference? = null,
)
