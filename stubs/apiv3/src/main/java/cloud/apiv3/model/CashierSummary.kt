// Stand-in for CashierSummary of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import kotlinx.serialization.Serializable

@Serializable
data class CashierSummary(
    @property:Deprecated("USED CashierSummary.cancelledItems", level = DeprecationLevel.ERROR) val cancelledItems: CashierSummaryAmountCountData? = null,
    @property:Deprecated("USED CashierSummary.cancelledReceipts", level = DeprecationLevel.ERROR) val cancelledReceipts: CashierSummaryAmountCountData? = null,
    @property:Deprecated("USED CashierSummary.cashier", level = DeprecationLevel.ERROR) val cashier: ModelReference? = null,
    @property:Deprecated("USED CashierSummary.receipts", level = DeprecationLevel.ERROR) val receipts: CashierSummaryAmountCountData? = null,
    @property:Deprecated("USED CashierSummary.returns", level = DeprecationLevel.ERROR) val returns: CashierSummaryAmountCountData? = null,
    @property:Deprecated("USED CashierSummary.voidedReceipts", level = DeprecationLevel.ERROR) val voidedReceipts: CashierSummaryAmountCountData? = null,
    override val name: String? = null,
    override val number: String? = null,
) : WithName, WithNumber
