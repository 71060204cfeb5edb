// Stand-in for CommodityGroupSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CommodityGroupSummary(
    override val name: String? = null,
    val revenueAmount: Unk? = null,
    override val number: String? = null,
    val itemCount: Unk? = null,
) : WithName, WithNumber
