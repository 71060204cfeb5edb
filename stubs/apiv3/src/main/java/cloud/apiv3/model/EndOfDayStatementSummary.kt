// Stand-in for EndOfDayStatementSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class EndOfDayStatementSummary(
    val accounts: Unk? = null,
    val cashiers: Unk? = null,
    val commodityGroups: Unk? = null,
    val customerGroups: Unk? = null,
    val payments: Unk? = null,
    val taxes: Unk? = null,
    val vouchers: Unk? = null,
)
