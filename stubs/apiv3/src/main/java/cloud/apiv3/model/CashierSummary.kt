// Stand-in for CashierSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CashierSummary(
    val cancelledItems: CashierSummaryAmountCountData? = null,
    val cancelledReceipts: CashierSummaryAmountCountData? = null,
    val cashier: ModelReference? = null,
    val receipts: CashierSummaryAmountCountData? = null,
    val returns: CashierSummaryAmountCountData? = null,
    val voidedReceipts: CashierSummaryAmountCountData? = null,
    override val name: String? = null,
    override val number: String? = null,
) : WithName, WithNumber
